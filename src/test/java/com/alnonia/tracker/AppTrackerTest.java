/*
 * Drives the tracker under Robolectric against a LocalServer that collects what arrives at two
 * receiver paths, A and B. setUp clears the private singleton by reflection, so each test gets a
 * fresh AlnoniaWebDissector, and points its sender at both paths. tearDown restores the default
 * uncaught exception handler, which start replaces, and stops the server. Each test calls start
 * itself, then drives activities, touches, crashes or orders and waits for records with the given
 * key=value fields.
 */
package com.alnonia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.MotionEvent;

import com.alnonia.videotracker.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTrackerTest {
	private static final String A = "/a/gs.gif";
	private static final String B = "/b/gs.gif";
	private Application app;
	private LocalServer server;
	private AlnoniaWebDissector dissector;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		// Reset because getInstance would otherwise hand each test the instance, and the state,
		// left behind by an earlier test.
		Field instance = AlnoniaWebDissector.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		app = RuntimeEnvironment.getApplication();
		server = new LocalServer();
		dissector = AlnoniaWebDissector.getInstance();
		// Two urls, so tests can check that a record reaches both receivers and that trouble at
		// one does not change what the other receives.
		dissector.sender.urls = new String[] {server.base + A.substring(1), server.base + B.substring(1)};
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		server.server.stop(0);
	}

	private ActivityController<Activity> resumed(Intent intent) {
		return Robolectric.buildActivity(Activity.class, intent).setup();
	}

	@Test
	public void startRegistersTheTrackerAndTheCrashHandler() throws Exception {
		// Without the phone state permission the device id lookup throws SecurityException, which
		// start must report as an error with where deviceId and then carry on.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		dissector.start(app, false);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals("java.lang.SecurityException", server.await(A, "gstype=error", "gswhere=deviceId").get("gserr"));
		// Resuming the first activity produces the launch; the session key seen at B must match
		// the one at A.
		resumed(new Intent());
		Map<String, String> launch = server.await(A, "gstype=launch");
		assertEquals(app.getPackageName(), launch.get("gsapp"));
		assertTrue(launch.get("gsos").startsWith("Android "));
		server.await(B, "gstype=launch", "gssk=" + launch.get("gssk"));
	}

	@Test
	public void pageViewThenHeartBeatWithItsPvid() throws Exception {
		dissector.start(app, false);
		ActivityController<Activity> activity = resumed(new Intent());
		// The first page view of a new session carries gsns=1 and the activity url.
		Map<String, String> pv = server.await(A, "gstype=pv", "gsns=1");
		assertEquals("app://" + app.getPackageName() + "/android.app.Activity", pv.get("gsurl"));
		// Pausing sends a heartbeat tagged with the page view's pvid, a send time within ten
		// seconds of now and a non-negative gsdelay.
		activity.pause();
		Map<String, String> hb = server.await(A, "gstype=hb", "pvid=" + pv.get("pvid"));
		long sent = Long.parseLong(hb.get("gsts"));
		assertTrue(Math.abs(System.currentTimeMillis() - sent) < 10000);
		assertTrue(Long.parseLong(hb.get("gsdelay")) >= 0);
		// Resuming within the session timeout gives a new page view with a new pvid, the same
		// session key and gsns=0.
		activity.resume();
		Map<String, String> second = server.await(A, "gstype=pv", "gsns=0");
		assertNotEquals(pv.get("pvid"), second.get("pvid"));
		assertEquals(pv.get("gssk"), second.get("gssk"));
	}

	@Test
	public void sessionStartsFromTagSchemeOrTimeout() throws Exception {
		dissector.start(app, false);
		ActivityController<Activity> tagged = resumed(new Intent().putExtra("_alnoniaTag", "push-1"));
		server.await(A, "gstype=launch", "gsref=push-1");
		tagged.pause().resume();
		server.await(A, "gstype=pv", "gsns=0");
		assertEquals(1, count("launch"));

		// A VIEW intent's data uri starts a new session, and both its launch and its page view
		// carry the uri as gsscheme.
		resumed(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open/item?id=3")));
		server.await(A, "gstype=launch", "gsscheme=myapp://open/item?id=3");
		server.await(A, "gstype=pv", "gsns=1", "gsscheme=myapp://open/item?id=3");

		// Shrinking the timeout to 50 ms and sleeping 100 ms makes the next resume start a third
		// session.
		dissector.sessionTimeout = 50;
		tagged.pause();
		Thread.sleep(100);
		tagged.resume();
		LocalServer.waitUntil(() -> count("launch") == 3);
	}

	private int count(String type) {
		int n = 0;
		for (Map<String, String> r : server.records(A)) {
			n += type.equals(r.get("gstype")) ? 1 : 0;
		}
		return n;
	}

	private void touch(int action, long downTime, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		dissector.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tapAndLongPressBecomeClicks() throws Exception {
		dissector.start(app, false);
		resumed(new Intent());
		String pvid = server.await(A, "gstype=pv").get("pvid");
		long down = SystemClock.uptimeMillis();
		// A quick down and up at 10,20 counts as a single tap and is reported with the page view's
		// pvid.
		touch(MotionEvent.ACTION_DOWN, down, 10, 20);
		touch(MotionEvent.ACTION_UP, down, 10, 20);
		Map<String, String> tap = server.await(A, "gstype=click", "gskind=singletap");
		assertEquals("10*20", tap.get("gspos"));
		assertEquals(pvid, tap.get("pvid"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 30, 40);
		// Holding the down for two seconds with no up passes the long-press timeout, which gives a
		// longpress click at 30*40.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		server.await(A, "gstype=click", "gskind=longpress", "gspos=30*40");
	}

	@Test
	public void uncaughtCrashIsReportedThenPassedOn() throws Exception {
		final List<Throwable> passed = new ArrayList<Throwable>();
		// Installed before start, so the tracker's handler has an earlier one to pass crashes on
		// to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passed.add(e);
			}
		});
		dissector.start(app, false);
		// The crash wraps an IllegalStateException; the report must show the cause, not the
		// wrapper, as gserr, with level 0 and no gswhere.
		final RuntimeException crash = new RuntimeException(new IllegalStateException("inner"));
		Thread thread = new Thread() {
			public void run() {
				throw crash;
			}
		};
		thread.start();
		thread.join();
		Map<String, String> error = server.await(A, "gstype=error", "gslevel=0");
		assertEquals("java.lang.IllegalStateException: inner", error.get("gserr"));
		assertNull(error.get("gswhere"));
		assertEquals(1, passed.size());
		assertTrue(passed.get(0) == crash);
	}

	private static AlnoniaProduct product(String name, int quantity, double price) {
		ArrayList<Pair<String, String>> custom = new ArrayList<Pair<String, String>>();
		custom.add(new Pair<String, String>("color", "red"));
		return new AlnoniaProduct(name, "sku-" + name, "tea", quantity, price, custom);
	}

	@Test
	public void orderIsOneRecordOrOnePerProduct() throws Exception {
		dissector.start(app, false);
		// The test expects a total of 22.0 = 2*9.5 + 1*3 and a quantity of 2+1 = 3 when 0 is
		// passed here, while the 100 passed below shows up as gstotal=100.0.
		AlnoniaOrder order = new AlnoniaOrder("o-1", 0, null);
		order.addProduct(product("green", 2, 9.5));
		order.addProduct(product("black", 1, 3));
		dissector.trackOrder(order);
		Map<String, String> record = server.await(A, "gstype=order", "gsorderid=o-1");
		assertEquals("22.0", record.get("gstotal"));
		assertEquals("3", record.get("gsquan"));
		assertEquals("CNY", record.get("gscur"));
		// Products are encoded as name::value fields joined by ,, and each one ends with ||; price
		// is quantity times unit price, 2*9.5 = 19.0.
		assertTrue(record.get("gsproducts"), record.get("gsproducts").contains(
				"name::green,,sku::sku-green,,quantity::2,,unitPrice::9.5,,price::19.0,,category::tea,,currency::CNY,,procp::color:red||"));
		server.await(B, "gstype=order", "gsorderid=o-1");

		StringBuilder longName = new StringBuilder();
		// The test expects a name of 700 characters to exceed the url limit, so this order is
		// split into one record per product.
		while (longName.length() < 700) {
			longName.append("long-name-");
		}
		AlnoniaOrder large = new AlnoniaOrder("o-2", 100, null);
		large.addProduct(product(longName.toString(), 1, 1));
		large.addProduct(product("small", 1, 1));
		dissector.trackOrder(large);
		server.await(A, "gstype=order", "gsorderid=o-2", "gstotal=100.0");
		// One record from the first order plus two parts of the second makes three at A; each part
		// holds a single product, so none contains ||.
		LocalServer.waitUntil(() -> server.records(A).size() == 3);
		for (Map<String, String> r : server.records(A)) {
			if ("o-2".equals(r.get("gsorderid"))) {
				assertTrue(!r.get("gsproducts").contains("||"));
				assertTrue(r.get("gsproducts").endsWith("procp::color:red"));
			}
		}
	}

	@Test
	public void recordRetriedUntilTheReceiverAnswers200() throws Exception {
		// A fails twice before answering; the test expects three launch records at A but only one
		// at B, so retrying is done per receiver.
		server.failures.put(A, 2);
		dissector.start(app, false);
		resumed(new Intent());
		LocalServer.waitUntil(() -> count("launch") == 3);
		assertEquals(1, countAt(B, "launch"));
	}

	@Test
	public void unansweredRecordTimesOutAndIsSentAgain() throws Exception {
		// A stalls once without answering; after ten seconds the launch must still be recorded at
		// A, which shows the unanswered record was sent again.
		server.stalls.put(A, 1);
		dissector.start(app, false);
		resumed(new Intent());
		Thread.sleep(10000);
		server.await(A, "gstype=launch");
	}

	private int countAt(String path, String type) {
		int n = 0;
		for (Map<String, String> r : server.records(path)) {
			n += type.equals(r.get("gstype")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void debugModeWritesTheRecordToTheLog() throws Exception {
		// In debug mode at least four TRACKER log lines appear, the first holding the launch, and
		// the server receives nothing.
		dissector.start(app, true);
		resumed(new Intent());
		LocalServer.waitUntil(() -> ShadowLog.getLogsForTag("TRACKER").size() >= 4);
		assertTrue(ShadowLog.getLogsForTag("TRACKER").get(0).msg.contains("&gstype=launch"));
		assertTrue(server.records.isEmpty());
	}
}
