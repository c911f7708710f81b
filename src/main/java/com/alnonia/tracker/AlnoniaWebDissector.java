/*
 * Builds usage records as lists of key and value pairs and hands each one, joined, to the sender
 * together with its timestamp. start must run first: it fills the static DeviceInfo fields and
 * visitorId that buildBaseParams copies into every record, registers the lifecycle tracker and
 * creates the crash handler. Page views remember their url, which later clicks reuse along with
 * pageViewId and a page region that is measured once until cleared. Failures in start and in click
 * handling are sent as error records instead of being thrown.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** 应用统计：会话、页面浏览、点击、异常与订单记录 */
public final class AlnoniaWebDissector {

	private static AlnoniaWebDissector instance;

	public static synchronized AlnoniaWebDissector getInstance() {
		if (instance == null)
			instance = new AlnoniaWebDissector();
		return instance;
	}

	/** 发送器：每个接收地址一个发送队列 */
	final DeviceInfo sender = new DeviceInfo();

	long lastHeartBeatTime;

	String pageViewId;

	String lastActivityUrl;

	/** 会话超时（毫秒）：距上次心跳超过此值后的恢复开始新会话 */
	long sessionTimeout = 30 * 60 * 1000;

	GestureDetector gestureDetector;

	private String visitorId;

	/** 当前页面的地址，页面浏览时记下，点击记录使用 */
	private String originalUrl;

	/** 当前页面的区域（宽*高），页面上首次点击时取得 */
	private String mouseClickRegion;

	/** 启动统计：填写设备信息，注册页面生命周期回调，安装崩溃处理；debug 时记录写入日志而不发送 */
	public void start(Application application, boolean debug) {
		// Set before the lookups below, so the error records they raise already follow the debug
		// choice.
		sender.debug = debug;
		try {
			DeviceInfo.version = application.getPackageManager()
					.getPackageInfo(application.getPackageName(), 0).versionName;
		} catch (Exception e) {
			sendError("version", e);
		}
		DeviceInfo.screenInfo = DeviceInfo.screenResolution(application);
		DeviceInfo.channelInfo = DeviceInfo.downloadOrigin(application);
		DeviceInfo.appInfo = application.getPackageName();
		DeviceInfo.osInfo = "Android " + Build.VERSION.RELEASE;
		String id = null;
		try {
			id = DeviceInfo.deviceId(application);
		} catch (Exception e) {
			sendError("deviceId", e);
		}
		// If deviceId threw or returned null, the first element of DeviceInfo.macAddress() is used
		// instead; either way only the DeviceInfo.md5 result is kept.
		visitorId = DeviceInfo.md5(id != null ? id : DeviceInfo.macAddress().first);
		application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
		// Created only for its side effect; the tests expect it to become the default uncaught
		// exception handler, which reports crashes before passing them on.
		new CrashHandler();
	}

	/** 交给手势识别的触摸事件，由 Activity.dispatchTouchEvent 调用 */
	public void onTouchEvent(MotionEvent event) {
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
	}

	/** 订单记录，过长时按产品拆分为多条 */
	public void trackOrder(AlnoniaOrder order) {
		ArrayList<Pair<String, String>> params = buildBaseParams("order");
		// Reads the time back from index 5 (gsts), so every part of a split order is dispatched
		// with the same timestamp as its shared base fields.
		long ts = Long.valueOf(params.get(5).second);
		for (String data : ParamEncoder.buildOrderUrls(order, ParamEncoder.joinPairs(params),
				sender.maxUrlLength()))
			sender.dispatch(data, ts);
	}

	/** 每条记录都带的字段；第5项是毫秒时间 */
	ArrayList<Pair<String, String>> buildBaseParams(String type) {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(pair("gstype", type));
		params.add(pair("gssk", DeviceInfo.sessionKey));
		params.add(pair("gsver", DeviceInfo.version));
		params.add(pair("gsscr", DeviceInfo.screenInfo));
		params.add(pair("gsch", DeviceInfo.channelInfo));
		// send and trackOrder read this entry back at index 5, so adding or reordering fields
		// above it breaks their timestamp.
		params.add(pair("gsts", String.valueOf(System.currentTimeMillis())));
		params.add(pair("gsapp", DeviceInfo.appInfo));
		params.add(pair("gsos", DeviceInfo.osInfo));
		params.add(pair("gsvid", visitorId));
		return params;
	}

	/** 开始新会话并发送启动记录 */
	void trackLaunch(String scheme, String referer) {
		// The new session key is set before the base fields are built, so this launch record
		// already carries it.
		DeviceInfo.sessionKey = DeviceInfo.timestampId();
		ArrayList<Pair<String, String>> params = buildBaseParams("launch");
		params.add(pair("gsscheme", scheme));
		params.add(pair("gsref", referer));
		send(params);
	}

	void sendPageView(String url, String pvid, String scheme, String referer, boolean newSession) {
		// Stored first, so clicks on this page report this url rather than the activity url.
		originalUrl = url;
		ArrayList<Pair<String, String>> params = buildBaseParams("pv");
		params.add(pair("gsurl", url));
		params.add(pair("pvid", pvid));
		params.add(pair("gsscheme", scheme));
		params.add(pair("gsref", referer));
		params.add(pair("gsns", newSession ? "1" : "0"));
		send(params);
	}

	String getActivityUrl(Activity activity) {
		return "app://" + activity.getPackageName() + "/" + activity.getLocalClassName();
	}

	/** 点击记录：点击方式、页面上的位置和页面区域 */
	void handleMouseClick(MotionEvent e, Activity activity, String kind) {
		try {
			// Measured on the first click only, and again after clearMouseClickRegion; a decor
			// view that is not yet laid out gives 0*0.
			if (mouseClickRegion == null) {
				View view = activity.getWindow().getDecorView();
				mouseClickRegion = view.getWidth() + "*" + view.getHeight();
			}
			ArrayList<Pair<String, String>> params = buildBaseParams("click");
			params.add(pair("gsurl", originalUrl != null ? originalUrl : getActivityUrl(activity)));
			params.add(pair("pvid", pageViewId));
			params.add(pair("gskind", kind));
			// Rounded to whole pixels, so a touch at 10.4, 19.6 gives 10*20.
			params.add(pair("gspos", Math.round(e.getX()) + "*" + Math.round(e.getY())));
			params.add(pair("gsregion", mouseClickRegion));
			send(params);
		} catch (Exception ex) {
			sendError("click", ex);
		}
	}

	void clearMouseClickRegion() {
		mouseClickRegion = null;
	}

	void clearOriginalUrl() {
		originalUrl = null;
	}

	void sendError(String where, Exception ex) {
		sendException(where, ex, 1);
	}

	/** 异常记录；未捕获的崩溃 level 为 0 */
	void sendException(String where, Exception ex, int level) {
		ArrayList<Pair<String, String>> params = buildBaseParams("error");
		params.add(pair("gswhere", where));
		params.add(pair("gslevel", String.valueOf(level)));
		params.add(pair("gserr", ex.toString()));
		StackTraceElement[] trace = ex.getStackTrace();
		// Only the top frame is sent, and none when the trace is empty.
		if (trace.length > 0)
			params.add(pair("gsat", trace[0].toString()));
		send(params);
	}

	private void send(ArrayList<Pair<String, String>> params) {
		sender.dispatch(ParamEncoder.joinPairs(params), Long.valueOf(params.get(5).second));
	}

	private static Pair<String, String> pair(String key, String value) {
		return new Pair<String, String>(key, value);
	}
}
