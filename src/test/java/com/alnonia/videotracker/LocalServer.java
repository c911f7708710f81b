package com.alnonia.videotracker;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.core.GeographyProvider;
import com.alnonia.videotracker.core.UpdateConfigTimerLogic;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.SendQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The configuration and collection servers on 127.0.0.1, for tests. Serves the configuration text at
 * /cfg/<profileId>.js, keeps every other GET request's decoded fields, with "path" for its path, and
 * the bodies of POST requests.
 */
public class LocalServer {
	public final HttpServer server;
	public final String base;
	public volatile String config;
	/** Held closed, the configuration request waits until it opens. */
	public volatile CountDownLatch configGate = new CountDownLatch(0);
	/** Path and how many of its next requests are answered 500. */
	public final Map<String, Integer> failures = new HashMap<String, Integer>();
	/** Path and how many of its next requests get no answer for 30 s, and are not kept. */
	public final Map<String, Integer> stalls = new HashMap<String, Integer>();
	public final List<String> configRequests = new ArrayList<String>();
	public final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	/** Bodies that GET requests of a path are answered with. */
	public final Map<String, String> answers = new HashMap<String, String>();
	/** Bodies of POST requests. */
	public final List<String> posts = new ArrayList<String>();

	public LocalServer() throws Exception {
		this(0);
	}

	public LocalServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Builds the root URL from the port actually bound, so port 0 yields a free port.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The default configuration has full sampling, both send paths on this server, background
		// 300 and send frequency 60; tests edit it with replace.
		config = "sampleRate=1\naddrList=" + base + "collect/gs.gif\nrealaddrList=" + base
				+ "realtime/gs.gif\nbackgroundlc=300\nsendFrequency=60\n";
		server.createContext("/", this::handle);
		// A cached pool gives each exchange its own thread, so a gated or stalled request does not
		// hold up the others.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = new byte[0];
		int code = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			synchronized (this) {
				// POST bodies are kept whole, and their path is not recorded.
				posts.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			}
		} else if (path.startsWith("/cfg/")) {
			try {
				// Blocks only this exchange until the test counts the gate down; the default gate
				// of 0 opens at once.
				configGate.await();
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			synchronized (this) {
				// Logged before the null check, so requests answered 404 are counted too.
				configRequests.add(path);
			}
			if (config == null) {
				code = 404;
			} else {
				body = config.getBytes("UTF-8");
			}
		} else {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("path", path);
			String query = ex.getRequestURI().getRawQuery();
			// Splits the raw query after a leading '?'. Pairs without '=' or with an empty name
			// are dropped, and only values are URL-decoded.
			for (String pair : query == null ? new String[0] : query.replaceFirst("^\\?", "").split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					fields.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			boolean stalled;
			synchronized (this) {
				Integer stall = stalls.get(path);
				// The stall count is read and lowered under the monitor, so two concurrent
				// requests cannot both take the last one.
				stalled = stall != null && stall > 0;
				if (stalled) {
					stalls.put(path, stall - 1);
				}
			}
			if (stalled) {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
				}
				// Ends the exchange with no response and no record.
				ex.close();
				return;
			}
			synchronized (this) {
				// Recorded even when answered 500, so a failed attempt still shows in records.
				records.add(fields);
				if (answers.containsKey(path)) {
					body = answers.get(path).getBytes("UTF-8");
				}
				Integer left = failures.get(path);
				if (left != null && left > 0) {
					failures.put(path, left - 1);
					code = 500;
				}
				// Wakes any await caller to rescan the records.
				notifyAll();
			}
		}
		// -1 tells HttpServer that no body follows; otherwise the body length is sent.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Waits up to 15 s for a record at the path whose fields hold the given name=value pairs.
	 */
	public synchronized Map<String, String> await(String path, String... fields) throws InterruptedException {
		// The deadline is 15 s after the call.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Scans from the oldest record, so the first match in arrival order is returned.
			for (Map<String, String> r : records) {
				boolean match = path.equals(r.get("path"));
				for (String f : fields) {
					// Splits at the first '=' only, so a value may itself contain '='; each field
					// must have one.
					String[] kv = f.split("=", 2);
					match &= kv[1].equals(r.get(kv[0]));
				}
				if (match) {
					return r;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new AssertionError("no record " + path + " " + java.util.Arrays.toString(fields) + " in " + records);
			}
			// Releases the monitor while waiting, which lets handle add records and notify.
			wait(left);
		}
	}

	/**
	 * Returns a copy of one path's records in arrival order, taken under the monitor.
	 */
	public synchronized List<Map<String, String>> records(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : records) {
			if (path.equals(r.get("path"))) {
				list.add(r);
			}
		}
		return list;
	}

	/** Waits up to 15 s for the condition. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		// Polls every 50 ms; an exception from the condition ends the wait and reaches the test.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Drops the library's singletons, as a new process of the app would start without them.
	 */
	public static void freshProcess() throws Exception {
		// The maps are emptied in place and the other fields are set back to their start values.
		clear(VideoTracker.class, "_profiles");
		clear(CookieStore.class, "_cookieStores");
		set(Config.class, "_instance", null);
		set(SendQueue.class, "_instance", null);
		set(UpdateConfigTimerLogic.class, "_instance", null);
		set(UpdateConfigTimerLogic.class, "_isTimerBegin", false);
		set(SDKErrorReporter.class, "_instance", null);
		set(SDKErrorReporter.class, "_lastReportTime", -1L);
		set(GeographyProvider.class, "_isInfoAvailable", false);
		set(GeographyProvider.class, "_geographyInfo", null);
		// Resets the send interval to 60, the same as the default sendFrequency.
		VideoTrackerConfig.setDataSendInterval(60);
	}

	/**
	 * Writes a static field by reflection, with setAccessible opening private fields.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * The field must hold a Map, which is emptied rather than replaced.
	 */
	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}
}
