/*
 * Checks GSVideoView in several ways: the play type taken from a layout attribute or from
 * setVideoTracker, stall counting from a polled playback position, the poller stopping when the
 * view leaves its window, and a second setVideoTracker starting a fresh play. The tests fire the
 * shadowed view's prepared and error listeners by hand. ClockVideoView supplies a position that
 * moves with real time unless frozen.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GSVideoViewTest extends TrackerTestBase {
	private Play playOf(GSVideoView view) throws Exception {
		// Reads the view's private play field by reflection so the test can pass it to ended.
		Field f = GSVideoView.class.getDeclaredField("play");
		f.setAccessible(true);
		return (Play) f.get(view);
	}

	/**
	 * The attributes of a compiled layout element {@code <GSVideoView name="value"/>}, as a layout
	 * inflater hands them to the view.
	 */
	static AttributeSet layoutAttributes(String name, String value) throws Exception {
		// Holds the attribute name, its value and the element name, in the order their pool
		// offsets are written.
		String[] strings = {name, value, "GSVideoView"};
		ByteBuffer pool = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		int[] offsets = new int[3];
		for (int i = 0; i < 3; i++) {
			offsets[i] = pool.position();
			// Each string is stored as two length bytes, its UTF-8 bytes and a zero, so "playtype"
			// takes 11 bytes; the length must fit in one byte.
			pool.put((byte) strings[i].length()).put((byte) strings[i].length()).put(strings[i].getBytes("UTF-8")).put((byte) 0);
		}
		// Adds a 28-byte pool header, three 4-byte offsets and the string bytes rounded up to a
		// multiple of 4. For playtype, lvpl and GSVideoView the string bytes are 11 + 7 + 14 = 32,
		// which gives 72.
		int poolSize = 28 + 12 + (pool.position() + 3) / 4 * 4;
		// Leaves room for the 8-byte document header, the pool, the start-element chunk and the
		// end-element chunk; with a 72-byte pool that is 160 bytes.
		ByteBuffer b = ByteBuffer.allocate(8 + poolSize + 56 + 24).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 3).putShort((short) 8).putInt(b.capacity());
		b.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(3).putInt(0).putInt(1 << 8).putInt(40).putInt(0);
		for (int offset : offsets) {
			b.putInt(offset);
		}
		// Copies only the rounded string bytes, which is poolSize minus the 40 header and offset
		// bytes.
		b.put(pool.array(), 0, poolSize - 40);
		b.putShort((short) 0x102).putShort((short) 16).putInt(56).putInt(1).putInt(-1);
		b.putInt(-1).putInt(2).putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		b.putInt(-1).putInt(0).putInt(1).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(1);
		b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(2);
		// XmlBlock's byte-array constructor and newParser are not public, so both are reached by
		// reflection.
		Constructor<?> block = Class.forName("android.content.res.XmlBlock").getDeclaredConstructor(byte[].class);
		block.setAccessible(true);
		Object xml = block.newInstance((Object) b.array());
		java.lang.reflect.Method newParser = xml.getClass().getDeclaredMethod("newParser");
		newParser.setAccessible(true);
		XmlPullParser parser = (XmlPullParser) newParser.invoke(xml);
		// Skips ahead to the element's start tag, where the parser serves as the AttributeSet a
		// layout inflater would pass.
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		return (AttributeSet) parser;
	}

	@Test
	public void layoutPlayTypeDrivesALivePlay() throws Exception {
		GSVideoView view = new GSVideoView(app, layoutAttributes("playtype", "lvpl"));
		final List<String> calls = new ArrayList<String>();
		view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer m) {
				calls.add("prepared");
			}
		});
		view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer m, int what, int extra) {
				calls.add("error");
				return true;
			}
		});
		// The play type "lvpl" comes from the layout, so none is passed here.
		view.setVideoTracker(tracker(), new VideoInfo("vid-view"));
		ended(playOf(view));
		view.setVideoURI(Uri.parse("http://media.example/live.m3u8"));
		server.await("/collect/gs.gif", "gscm=lvpl", "f=1");
		shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
		view.start();
		// The error listener must still return the app's true while the play records the error.
		assertTrue(shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
		view.stopPlayback();
		assertEquals("MEDIA_ERROR_SERVER_DIED!1~",
				server.await("/collect/gs.gif", "gscm=lvpl", "f=0").get("e"));
		server.await("/realtime/gs.gif", "gscm=lvpl", "lc=0");
		// Each app listener was called once despite the tracking.
		assertEquals("[prepared, error]", calls.toString());
	}

	/** A view whose player moves its position with the clock while it is not frozen. */
	static class ClockVideoView extends GSVideoView {
		/**
		 * The wall time taken as position 0; freeze(false) moves it so the position resumes where
		 * it stopped.
		 */
		volatile long start = System.currentTimeMillis();
		/**
		 * The position held while frozen, or -1 while the clock runs.
		 */
		volatile long frozen = -1;

		ClockVideoView(Context context) {
			super(context);
		}

		@Override
		public int getCurrentPosition() {
			long f = frozen;
			return (int) (f >= 0 ? f : System.currentTimeMillis() - start);
		}

		void freeze(boolean on) {
			if (on) {
				frozen = getCurrentPosition();
			} else {
				// Example: frozen at 800 ms and resumed at time T, start becomes T − 800, so the
				// position goes on from 800 without a jump.
				start = System.currentTimeMillis() - frozen;
				frozen = -1;
			}
		}
	}

	@Test
	public void midPlayFreezeIsOneStallAndStopPlaybackEndsThePlay() throws Exception {
		ClockVideoView view = new ClockVideoView(app);
		view.setVideoTracker(tracker(), new VideoInfo("vid-clock"), "vopl");
		ended(playOf(view));
		view.setVideoURI(Uri.parse("http://media.example/v.mp4"));
		shadowOf(view).getOnPreparedListener().onPrepared(player("v.mp4", 8000));
		view.start();
		Thread.sleep(800);
		// A 1.5 s freeze while playing should show up as one stall.
		view.freeze(true);
		Thread.sleep(1500);
		view.freeze(false);
		Thread.sleep(800);
		// Freezing after pause must not add a second stall.
		view.pause();
		view.freeze(true);
		Thread.sleep(500);
		view.stopPlayback();
		Map<String, String> end = server.await("/collect/gs.gif", "gscm=vopl", "f=0");
		assertEquals("1", end.get("s"));
		int stall = Integer.parseInt(end.get("ss"));
		// The 1.5 s freeze may read as 2 or 3 depending on poll timing.
		assertTrue(end.toString(), stall >= 2 && stall <= 3);
		assertEquals("8", end.get("d"));
	}

	private static MediaPlayer player(String path, int durationMs) throws Exception {
		// Registers the media length so the player passed to onPrepared has a duration; 8000 ms is
		// sent as d=8.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		return mp;
	}

	@Test
	public void leavingTheWindowStopsThePoller() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClockVideoView view = new ClockVideoView(activity);
		activity.setContentView(view);
		view.setVideoTracker(tracker(), new VideoInfo("vid-window"), "vopl");
		ended(playOf(view));
		view.setVideoURI(Uri.parse("http://media.example/v.mp4"));
		shadowOf(view).getOnPreparedListener().onPrepared(player("v.mp4", 8000));
		view.start();
		Thread.sleep(500);
		((ViewGroup) view.getParent()).removeView(view);
		view.freeze(true);
		Thread.sleep(1500);
		view.stopPlayback();
		// The freeze came after the detach, so no stall is seen.
		assertEquals("0", server.await("/collect/gs.gif", "vd=vid-window", "f=0").get("s"));
	}

	@Test
	public void playTypeFromSetVideoTracker() throws Exception {
		GSVideoView view = new GSVideoView(app);
		try {
			view.setVideoTracker(tracker(), new VideoInfo("v"), "nope");
			// Reached only if no exception was thrown for the unknown play type.
			throw new AssertionError("an unknown play type is refused");
		} catch (IllegalArgumentException expected) {
		}
		view.setVideoTracker(tracker(), new VideoInfo("vid-vod"), "vopl");
		ended(playOf(view));
		view.setVideoURI(Uri.parse("http://media.example/v.mp4"));
		// The first record, with f=1, is sent once the URI is set and carries cv.
		assertTrue(server.await("/collect/gs.gif", "gscm=vopl", "f=1").containsKey("cv"));
		shadowOf(view).getOnPreparedListener().onPrepared(player("v.mp4", 8000));
		// Calling setVideoTracker again starts a new play for the same view.
		view.setVideoTracker(tracker(), new VideoInfo("vid-second"), "vopl");
		ended(playOf(view));
		view.setVideoURI(Uri.parse("http://media.example/w.mp4"));
		shadowOf(view).getOnPreparedListener().onPrepared(player("w.mp4", 20000));
		view.stopPlayback();
		// The second play takes its 20-second duration from the second media, not the first.
		assertEquals("20", server.await("/collect/gs.gif", "vd=vid-second", "f=0").get("d"));
	}
}
