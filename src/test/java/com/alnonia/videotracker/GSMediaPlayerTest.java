/*
 * Drives GSMediaPlayer through the shadowed MediaPlayer and checks both the records it sends and
 * that the app's own listeners still fire. newPlayer installs the app listeners, so calls shows
 * what reached the app, and errorHandled sets the value the error listener returns.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.alnonia.videotracker.entity.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GSMediaPlayerTest extends TrackerTestBase {
	private static final String URL = "http://media.example/v.mp4";
	private GSMediaPlayer player;
	private final List<String> calls = new ArrayList<String>();
	private boolean errorHandled;

	@Before
	public void addMedia() {
		// Registers the media as 8000 ms long, so preparing succeeds and the sent duration is 8
		// seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(8000, 0));
	}

	@After
	public void release() {
		player.release();
	}

	private GSMediaPlayer newPlayer(String playType) throws Exception {
		GSMediaPlayer mp = new GSMediaPlayer(app, tracker(), playType,
				new VideoInfo("vid-mp"));
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer m) {
				calls.add("prepared");
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer m) {
				calls.add("completion");
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer m, int what, int extra) {
				calls.add("error");
				return errorHandled;
			}
		});
		mp.setDataSource(URL);
		return mp;
	}

	@Test
	public void vodPlayerReportsItsLife() throws Exception {
		player = newPlayer(GSMediaPlayer.PLAYTYPE_VOD);
		player.prepareAsync();
		// Runs the queued main-looper work so the prepared callback fires before start.
		shadowOf(Looper.getMainLooper()).idle();
		player.start();
		// Lets over a second of play pass before the seek.
		Thread.sleep(1100);
		player.seekTo(3000);
		shadowOf(player).invokeSeekCompleteListener();
		player.pause();
		shadowOf(player).invokeCompletionListener();
		player.release();
		// The end record has f=0 and carries the 8000 ms duration as d=8.
		Map<String, String> end = server.await("/collect/gs.gif", "gscm=vopl", "f=0", "d=8");
		assertEquals("1", end.get("pt"));
		server.await("/realtime/gs.gif", "gscm=vopl", "lc=0");
		// The app saw preparation and completion, with no error.
		assertEquals("[prepared, completion]", calls.toString());
	}

	@Test
	public void errorBeforePreparedFailsTheLivePlay() throws Exception {
		errorHandled = true;
		player = newPlayer(GSMediaPlayer.PLAYTYPE_LIVE);
		player.prepareAsync();
		// The error comes before any prepared callback, so the live play ends as a failure with
		// f=2.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		Map<String, String> end = server.await("/collect/gs.gif", "gscm=lvpl", "f=2");
		assertEquals("MEDIA_ERROR_SERVER_DIED!1~", end.get("e"));
		// Only the error reached the app's listener.
		assertEquals("[error]", calls.toString());
	}
}
