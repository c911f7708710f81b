/*
 * Delivers queued tracking parameters to one endpoint by HTTP GET on its own background thread.
 * enqueue adds items to a fair queue of 1000 entries and drops new items when it is full. The
 * thread takes one item at a time and retries it every second until send reports success. Order is
 * kept, and one failing item holds back all later ones.
 */
package com.alnonia.tracker;

import android.util.Log;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

/** 数据发送队列，超过1000条则丢弃 */
final class DataSender {

	private String url;

	private ArrayBlockingQueue<Pair<String, Long>> queue;

	/**
	 * The item being delivered. EMPTY_PAIR means none is pending, and the thread then blocks on
	 * take().
	 */
	private Pair<String, Long> pendingPair;

	private static final Pair<String, Long> EMPTY_PAIR = new Pair<String, Long>(
			"", 0L);

	public DataSender(String url, boolean debug) {
		queue = new ArrayBlockingQueue<Pair<String, Long>>(1000, true);
		this.url = url;
		this.debug = debug;
		this.pendingPair = EMPTY_PAIR;

		new Thread() {
			@Override
			public void run() {
				// Exceptions, including interrupts, are swallowed, so the loop never ends.
				while (true) {
					try {
						if (pendingPair.first.equals(""))
							pendingPair = queue.take();
						if (send(pendingPair))
							pendingPair = EMPTY_PAIR;
						else
							Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	protected final void enqueue(String params, long ts) {
		// offer returns false without blocking when 1000 items are waiting, and the item is lost.
		queue.offer(new Pair<String, Long>(params, ts));
	}

	private boolean send(Pair<String, Long> dataPair) {
		long delay = System.currentTimeMillis() - dataPair.second;
		// The params already begin with "&"; gsdelay is how long the item waited, in milliseconds.
		String url = this.url + "?gsdelay=" + delay + dataPair.first;
		if (url.length() > 2000) {
			url = url.substring(0, 2000);
		}
		if (debug) {
			Log.i("TRACKER", url);
			// In debug mode the URL is only logged and counted as delivered.
			return true;
		} else {
			URL calleeUrl;
			try {
				calleeUrl = new URL(url);
			} catch (MalformedURLException e) {
				Log.e("TRACKER", "URL ERROR", e);
				// A malformed URL can never succeed, so it is treated as delivered and not
				// retried.
				return true;
			}
			HttpURLConnection conn = null;
			try {
				// https 连接使用系统默认的证书与主机名校验
				conn = (HttpURLConnection) calleeUrl.openConnection();

				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int statusCode = conn.getResponseCode();
				conn.getInputStream().close();
				// Only status 200 counts as success; any other status or exception makes the
				// thread retry after one second.
				return statusCode == 200;
			} catch (Exception ex) {
				return false;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	private boolean debug;
}
