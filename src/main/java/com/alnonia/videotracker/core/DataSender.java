/*
 * Builds URL-encoded query strings of playback statistics from a GeneralStatisticsVideoResult and
 * hands each one to SendQueue on a new thread. SendGeneralStatistics writes shared keys, then
 * either a real-time block tied to the SD profile or a full summary tied to the VD profile.
 * SendAdInfo writes a smaller ad record. Both skip queuing when no profile parameter was added, or
 * when isEqual finds the text matches the previous data apart from sn, though general data with an
 * SD profile skips that check. Both increment serialNumber once the send thread is started, and
 * both return the text whether or not it was queued.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.SendQueue;
import com.alnonia.videotracker.util.StringCompresser;
import com.alnonia.videotracker.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one public flag and the previous data. The static symbol table below turns a clip's view
 * count, clamped to 0..19, into one character of the cv value.
 */
class DataSender {
	// cvcs编码中使用的统计字符串
	private static final String[] _cvcsViewCount = new String[] { "0", "1", "2",
			"3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J" };
	/**
	 * Set only by the constructor. isEqual compares every new string against it, and nothing here
	 * replaces it, so each call is checked against the same earlier data.
	 */
	private String _previousData = null; // 之前发送的数据

	/**
	 * Set to true when a cv value longer than 200 characters is built. It is never cleared here,
	 * so it stays true for the life of this sender.
	 */
	public boolean cvcsCheck = false;

	public DataSender(String previousData) {
		this._previousData = previousData;
	}

	/**
	 * 发送常规数据接口
	 * 
	 * @param videoResult
	 *            常规数据的统计对象
	 * @param isRealTimeData
	 *            是否是实时数据
	 * @param isBackground
	 *            实时数据是否是后台数据
	 * @param isEnd
	 *            实时数据是否是结束数据
	 * @return 所有要发送到服务器的参数信息
	 */
	public String SendGeneralStatistics(
			GeneralStatisticsVideoResult videoResult, Boolean isRealTimeData,
			Boolean isBackground, Boolean isEnd) {
		// Any Throwable raised while building or dispatching makes the method return an empty
		// string instead of propagating.
		try {
			TrackerLog.i("Info", "准备发送数据，等待测试点");
			final StringBuilder dataBuilder = new StringBuilder();
			// videoInfo must be non-null, because n, ch, cdn and vd read it directly; a null one
			// ends in the catch and an empty return.
			VideoInfo videoInfo = videoResult.vidInfo;

			// Counts profile parameters that were added: sp in the real-time branch, vp otherwise.
			// A count of zero stops the send at the end.
			int profileCount = 0;
			// 版本号参数
			dataBuilder.append("gsve=" + encodeUrl(VideoTrackerConfig.getVersion()));
			dataBuilder.append("&");

			// command参数
			String command = videoResult.getCmd();
			dataBuilder.append("gscm=" + encodeUrl(command));
			dataBuilder.append("&");

			TrackerLog.i("Info", "VdProfileID:" + videoResult.getVdProfileID()
					+ "SDProfileID:" + videoResult.getSdProfileID());

			// serialNumber参数
			dataBuilder.append("sn="
					+ encodeUrl(String.valueOf(videoResult.serialNumber)));
			dataBuilder.append("&");
			TrackerLog.i("Info", "serialNumber = " + videoResult.serialNumber);

			// 用户id----
			dataBuilder.append("v=" + encodeUrl(videoResult.getCookieID()));
			dataBuilder.append("&");

			// 播放id----
			dataBuilder.append("p=" + encodeUrl(videoResult.getPlayID()));
			dataBuilder.append("&");

			// videoName参数------
			dataBuilder.append("n=" + encodeUrl(videoInfo.VideoName));
			dataBuilder.append("&");

			// 电视频道
			dataBuilder.append("ch=" + encodeUrl(videoInfo.VideoTVChannel));
			dataBuilder.append("&");

			// loadingTime参数
			dataBuilder.append("l=" + videoResult.getLoadingTime());
			dataBuilder.append("&");
			TrackerLog.i("Info", "LoadingTime = " + videoResult.getLoadingTime());
			// failedFormat参数
			dataBuilder.append("f="
					+ encodeUrl(String.valueOf(getFailedFormat(videoResult))));
			dataBuilder.append("&");

			// playingTime参数
			int playingTimeInSeconds = Math.round(videoResult.getPlayingTime());
			// Math.round on the float playing time rounds half up, so 12.5 becomes 13.
			dataBuilder.append("pt="
					+ encodeUrl(String.valueOf(playingTimeInSeconds)));
			dataBuilder.append("&");
			TrackerLog.i("Info", "播放时长 = " + playingTimeInSeconds);

			// cdn参数
			dataBuilder.append("cdn=" + encodeUrl(videoInfo.Cdn));
			dataBuilder.append("&");

			// videoID参数
			dataBuilder.append("vd=" + encodeUrl(videoInfo.VideoID));
			dataBuilder.append("&");

			dataBuilder.append("ed=" + encodeUrl(videoResult.getEditorListString()));
			dataBuilder.append("&");
			// A null Boolean here fails on unboxing and the method returns "".
			if (isRealTimeData) // 如果是实时数据
			{
				// 智能VCS
				if (videoResult.getSdProfileID() != null
						&& !videoResult.getSdProfileID().equals("")) {
					// SD ProfileID参数
					dataBuilder
							.append("sp=" + encodeUrl(videoResult.getSdProfileID()));
					dataBuilder.append("&");
					// sp is the only profile counted in the real-time branch, so real-time data
					// without an SD profile is built but never queued.
					profileCount++;
				}

				// 智能VCS
				if (videoResult.getSdProfileID() != null
						&& !videoResult.getSdProfileID().equals("")) {
					// 最近的卡顿次数
					int recentStickTimes = videoResult
							.getRecentStickTimes(VideoTrackerConfig.getRecentLength());
					dataBuilder.append("rs=" + recentStickTimes);
					dataBuilder.append("&");

					// 最近的卡顿时间
					dataBuilder.append("rss="
							+ videoResult.getRecentStickDuration(recentStickTimes));
					dataBuilder.append("&");

					// 最近的流畅度
					dataBuilder.append("rf="
							+ encodeUrl(String.valueOf(videoResult
									.getRecentFluency(VideoTrackerConfig.getRecentLength()))));
					dataBuilder.append("&");

					// 最近的播放时间
					dataBuilder.append("rpt="
							+ encodeUrl(String.valueOf(videoResult.recentPlayingTime)));
					dataBuilder.append("&");

					// 实时数据的连接数
					if (isEnd) // 如果是统计结束
					{
						// isEnd takes priority over isBackground. Otherwise lc is Config's
						// background value for background data and its send frequency for
						// foreground data.
						dataBuilder.append("lc=0"); // 实时数据连接数，0表示结束
						dataBuilder.append("&");
					} else {
						if (isBackground) // 如果是后台数据
						{
							// 连接数的后台频率
							dataBuilder.append("lc="
									+ Config.getInstance().getBackgroundlc());
							dataBuilder.append("&");
						} else {
							// 连接数的前台频率
							dataBuilder.append("lc="
									+ Config.getInstance().getSendFrequency());
							dataBuilder.append("&");
						}
					}
				}

				// 当前编码，当sd profile不为空且有元数据的时候，发送该参数
				if (videoResult.getSdProfileID() != null
						&& !videoResult.getSdProfileID().equals("")
						&& videoResult.getMetaData() != null) {
					// Pattern "#0" prints a whole number with no grouping, so 1499.6 becomes
					// "1500". A changeable bitrate uses the current value; a fixed one uses the
					// meta data value.
					DecimalFormat dFormat = new DecimalFormat();
					dFormat.applyPattern("#0");
					if (videoResult.getMetaData().getIsBitrateChangeable()) {
						dataBuilder.append("cr="
								+ dFormat.format(videoResult.currentBitrateKbps));
					} else {
						dataBuilder.append("cr="
								+ dFormat.format(videoResult.getMetaData()
										.getBitrateKbps()));
					}
					dataBuilder.append("&");
				}
			} else {
				// 判断在没有权限的情况下不发送VDID.
				if (videoResult.getVdProfileID() != null
						&& !videoResult.getVdProfileID().equals("")) {
					// VD ProfileID参数
					dataBuilder.append("vp="
							+ encodeUrl(videoResult.getVdProfileID()));
					dataBuilder.append("&");
					// vp is the only profile counted in this branch, and s, ss, fl and r below are
					// also added only when it is present.
					profileCount++;
				}

				// 端的采样率
				dataBuilder.append("sr="
						+ DoubleToFixed(Config.getInstance().getSamplingRate(), 3));
				dataBuilder.append("&");

				// cv is sent only for vopl and sfpl, and only vopl also sends vr.
				if (videoResult.getCmd() == "vopl") {
					// cvcs参数和viewedRate参数
					String cvcsString = GetCVCSSendingFormat(videoResult);
					// A cv value over 200 characters raises cvcsCheck, but the full value is still
					// sent.
					if (cvcsString.length() > 200) {
						cvcsCheck = true;
					}
					dataBuilder.append("cv=" + encodeUrl(cvcsString));
					dataBuilder.append("&");

					// vopl时加vr
					dataBuilder.append("vr="
							+ encodeUrl(GetViewedRate(videoResult)));
					dataBuilder.append("&");
				} else if (videoResult.getCmd() == "sfpl") {
					// cvcs参数
					String cvcsString = GetCVCSSendingFormat(videoResult);
					if (cvcsString.length() > 200) {
						cvcsCheck = true;
					}
					dataBuilder.append("cv=" + encodeUrl(cvcsString));
					dataBuilder.append("&");
				}

				// 广告的数量
				dataBuilder.append("adc=" + videoResult.ownedAdvs.size());
				dataBuilder.append("&");

				// 广告是否跳出
				dataBuilder.append("ab=" + videoResult.getIsAdvBounced());
				dataBuilder.append("&");

				// 跳出的广告ID
				dataBuilder.append("ba=" + videoResult.getBouncedAdvID());
				dataBuilder.append("&");

				// playTime参数
				dataBuilder.append("at="
						+ encodeUrl(String.valueOf(videoResult.totalPlayTime)));
				dataBuilder.append("&");

				// stickTimes参数
				if (videoResult.getVdProfileID() != null
						&& !videoResult.getVdProfileID().equals("")) {
					dataBuilder.append("s="
							+ encodeUrl(String.valueOf(videoResult.getStickTimes())));
					dataBuilder.append("&");

					// stickDuration参数
					dataBuilder.append("ss="
							+ encodeUrl(String.valueOf(videoResult
									.getTotalStickDuration())));
					dataBuilder.append("&");

					// Fluency参数------
					dataBuilder.append("fl="
							+ encodeUrl(String.valueOf(videoResult.getFluency())));
					dataBuilder.append("&");
				}

				// 用户id
				dataBuilder
						.append("uid="
								+ encodeUrl(StringUtil.getSubstring(StringUtil.trim(
										videoResult.getUserID(), " "), 32)));
				dataBuilder.append("&");

				// 是不是跳出
				dataBuilder.append("b=" + (videoResult.isBounce ? "1" : "0"));
				dataBuilder.append("&");

				// 端的时区
				dataBuilder.append("tz="
						+ encodeUrl(String.valueOf(videoResult.clientTimeZone)));
				dataBuilder.append("&");

				// 地理信息
				dataBuilder.append("ge=" + encodeUrl(videoResult.geography));
				dataBuilder.append("&");
				TrackerLog.i("Info", "geography = " + videoResult.geography);

				// 视频的原始名字
				dataBuilder.append("on=" + encodeUrl(videoInfo.VideoOriginalName));
				dataBuilder.append("&");

				// 网站视频分类
				dataBuilder.append("wch="
						+ encodeUrl(videoInfo.VideoWebChannel != null ? videoInfo.VideoWebChannel
								.replace('/', '~') : null));
				dataBuilder.append("&");

				// 视频焦点图
				dataBuilder.append("fo=" + encodeUrl(videoInfo.VideoFocus));
				dataBuilder.append("&");

				// 视频标签
				dataBuilder.append("tg="
						+ encodeUrl(videoInfo.VideoTag != null ? videoInfo.VideoTag
								.replace('/', '~') : null));
				dataBuilder.append("&");

				// 播放的次数
				dataBuilder.append("pc="
						+ encodeUrl(String.valueOf(videoResult.playedCount)));
				dataBuilder.append("&");

				// duration
				if (videoResult.getMetaData() != null) {

					// 当点播的情况下，需要发送duration这个参数
					if (videoResult.getCmd().equals("vopl")) {
						// Only vopl sends d, and it casts the meta data to VodMetaInfo, so vopl
						// results must carry VOD meta data.
						Double videoDuration = ((VodMetaInfo) videoResult
								.getMetaData()).videoDuration;
						// Math.round on the unboxed double returns a long that is cast to int, so
						// 59.5 becomes 60.
						int videoDurationSeconds = (int) Math
								.round(videoDuration);
						// 时长四舍五入为整数秒
						dataBuilder.append("d="
								+ encodeUrl(String.valueOf(videoDurationSeconds)));
						dataBuilder.append("&");
					}

					// bitrate参数
					if (videoResult.getVdProfileID() != null
							&& !videoResult.getVdProfileID().equals("")) {
						// A changeable bitrate sends every entry from getAllBitrates. A fixed
						// bitrate sends one "kbps!playingTime~" entry.
						if (videoResult.getMetaData().getIsBitrateChangeable()) {
							dataBuilder.append("r="
									+ GetBitrateSendingFormat(videoResult
											.getAllBitrates()));
						} else {
							dataBuilder.append("r="
									+ videoResult.getMetaData().getBitrateKbps()
									+ "!" + videoResult.getPlayingTime() + "~");
						}
						dataBuilder.append("&");
					}

					// frames参数
					dataBuilder.append("fr="
							+ videoResult.getMetaData().getFramesPerSecond());
					dataBuilder.append("&");

					// 平均帧速率
					dataBuilder.append("af="
							+ DoubleToFixed(videoResult.getAverageFramerate(), 2));
					dataBuilder.append("&");
				}

				// platform参数
				dataBuilder.append("pf=" + encodeUrl(videoResult.platform));
				dataBuilder.append("&");

				// userActions参数
				dataBuilder.append("ac="
						+ encodeUrl(GetEventListSendingFormat(videoResult
								.getUserActions())));
				dataBuilder.append("&");

				// errors参数
				dataBuilder.append("e="
						+ encodeUrl(GetEventListSendingFormat(videoResult.getErrors())));
				dataBuilder.append("&");

				// OS信息
				dataBuilder.append("os=" + encodeUrl(videoResult.os));
				dataBuilder.append("&");

				// BS信息
				dataBuilder.append("bs=" + encodeUrl(videoResult.browser));
				dataBuilder.append("&");

				// 宿主页面标题
				dataBuilder
						.append("t=" + encodeUrl(videoResult.hostingPageTitle));
				dataBuilder.append("&");

				// 视频的URL
				dataBuilder.append("u=" + encodeUrl(videoInfo.VideoUrl));
				dataBuilder.append("&");

				// 宿主页面url，如果和原始url相同，就不发送原始url了
				dataBuilder.append("pu=" + encodeUrl(videoResult.hostingPageUrl));

				// hostingPageUrl must be non-null. When it matches the original URL, pu is the
				// last key and the string ends without a trailing "&".
				if (!videoResult.hostingPageUrl
						.equals(videoResult.hostingPageOriginalUrl)) {
					dataBuilder.append("&");
					dataBuilder.append("o="
							+ encodeUrl(videoResult.hostingPageOriginalUrl));
				}

				TrackerLog.i("Info", "profileCount=" + profileCount);
			}

			// 如果有profile参数，并且不是本地运行，才可以发送，否则是不能发送的
			if (profileCount > 0 && !isLocal()) {
				// From here, general data with an SD profile is queued even when it repeats the
				// previous data; any other data is queued only when isEqual reports a difference.
				TrackerLog.i("Info", "这是一次网络运行");
				// 与上一次发送的数据不一样或者是智能统计是可以发送数据的
				if ((!isEqual(_previousData, dataBuilder.toString()))
						|| (videoResult.getSdProfileID() != null && !videoResult
								.getSdProfileID().equals("")))
				{
					// 发送数据

					final String sendString = dataBuilder.toString();

					// Enqueueing runs on a new thread. An exception there goes to the handler
					// below, which reports its message to SDKErrorReporter; it never reaches this
					// method's catch.
					Thread normalThread = new Thread(new Runnable() {
						@Override
						public void run() {
							SendQueue.getInstance().enqueue(sendString,
									isRealTimeData);
						}
					});
					normalThread
							.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

								@Override
								public void uncaughtException(Thread thread,
										Throwable ex) {
									SDKErrorReporter.getInstance().Report(ex.getMessage());
								}
							});
					normalThread.start();

					// Incremented right after the thread starts, not after enqueue finishes, so
					// the next call already carries the new number.
					videoResult.serialNumber++;
				}
			}
			// Returned whether or not the data was queued.
			return dataBuilder.toString();
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * 向服务器发送广告数据
	 * 
	 * @param videoResult
	 *            包含广告数据的常规数据结果结构
	 * @param isAllFinished
	 *            是否全部播放完毕
	 * @return 所有要发送到服务器的参数信息
	 */
	public String SendAdInfo(GeneralStatisticsVideoResult videoResult,
			Boolean isAllFinished) {
		// Unlike general data, the ad string starts with "?" and has no surrounding try, so
		// exceptions reach the caller. gscm below is appended without encodeUrl.
		String dataBuilder = "?";

		// 版本号参数
		dataBuilder = dataBuilder + "gsve=" + encodeUrl(VideoTrackerConfig.getVersion());
		dataBuilder = dataBuilder + "&";

		TrackerLog.i("Info", "VdProfileID:" + videoResult.getVdProfileID()
				+ "SDProfileID:" + videoResult.getSdProfileID());

		// Both vp and sp count here, so either profile lets the ad data be sent.
		int profileCount = 0;
		// VD ProfileID参数
		if (videoResult.getVdProfileID() != null
				&& videoResult.getVdProfileID() != "") {
			dataBuilder = dataBuilder + "vp="
					+ encodeUrl(videoResult.getVdProfileID());
			dataBuilder = dataBuilder + "&";
			profileCount++;
		}

		// SD ProfileID参数
		if (videoResult.getSdProfileID() != null
				&& videoResult.getSdProfileID() != "") {
			dataBuilder = dataBuilder + "sp="
					+ encodeUrl(videoResult.getSdProfileID());
			dataBuilder = dataBuilder + "&";
			profileCount++;
		}

		// 用户id
		dataBuilder = dataBuilder
				+ "uid="
				+ encodeUrl(StringUtil.getSubstring(StringUtil.trim(
						videoResult.getUserID(), " "), 32));
		dataBuilder = dataBuilder + "&";

		// command参数
		dataBuilder = dataBuilder + "gscm=" + videoResult.getCmd();
		dataBuilder = dataBuilder + "&";

		// 端的采样率，这里广告写的是100%
		dataBuilder = dataBuilder + "sr=1&";

		// serialNumber参数
		dataBuilder = dataBuilder
				+ "sn=" + encodeUrl(String.valueOf(videoResult.serialNumber));
		dataBuilder = dataBuilder + "&";

		// 用户的Cookie id
		dataBuilder = dataBuilder + "v=" + encodeUrl(videoResult.getCookieID());
		dataBuilder = dataBuilder + "&";

		// 视频的播放ID
		dataBuilder = dataBuilder + "p=" + encodeUrl(videoResult.getPlayID());
		dataBuilder = dataBuilder + "&";

		// 播放视频(pp)
		dataBuilder = dataBuilder
				+ "pp=" + encodeUrl(videoResult.getParentPlayID());
		dataBuilder = dataBuilder + "&";

		// loadingTime参数
		dataBuilder = dataBuilder + "l=" + videoResult.getLoadingTime();
		dataBuilder = dataBuilder + "&";

		// failedFormat参数
		dataBuilder = dataBuilder
				+ "f=" + encodeUrl(String.valueOf(getFailedFormat(videoResult)));
		dataBuilder = dataBuilder + "&";

		// 广告是否跳出
		dataBuilder = dataBuilder + "b=" + (isAllFinished ? "0" : "1");
		// b is the inverse of isAllFinished: "0" when everything finished and "1" otherwise.
		dataBuilder = dataBuilder + "&";

		// videoID参数
		dataBuilder = dataBuilder
				+ "vd=" + encodeUrl(videoResult.vidInfo.VideoID);
		dataBuilder = dataBuilder + "&";

		// 视频的原始名字
		dataBuilder = dataBuilder
				+ "on="
				+ encodeUrl(videoResult.vidInfo.VideoOriginalName);
		dataBuilder = dataBuilder + "&";

		// 视频标签
		dataBuilder = dataBuilder
				+ "tg=" + encodeUrl(videoResult.vidInfo.VideoTag);
		dataBuilder = dataBuilder + "&";

		// 视频的URL
		dataBuilder = dataBuilder
				+ "u=" + encodeUrl(videoResult.vidInfo.VideoUrl);
		dataBuilder = dataBuilder + "&";

		// cdn
		String cdn = "-";
		// A null Cdn still becomes "-" through encodeUrl.
		if (videoResult != null && videoResult.vidInfo != null) {
			cdn = videoResult.vidInfo.Cdn;
		}
		dataBuilder = dataBuilder + "cdn=" + encodeUrl(cdn);
		dataBuilder = dataBuilder + "&";

		// d is the raw double value, is the last key and has no trailing "&". The meta data must
		// be a VodMetaInfo here.
		if (videoResult.getMetaData() != null) {
			// 在常规的广告中，广告时长
			dataBuilder = dataBuilder
					+ "d="
					+ ((VodMetaInfo) videoResult.getMetaData()).videoDuration;
		}

		// 如果有profile参数，并且不是本地运行，才可以发送，否则是不能发送的
		if (profileCount > 0 && !isLocal()) {
			// There is no SD-profile exception for ads: ad data equal to the previous data apart
			// from sn is not queued.
			TrackerLog.i("Info", "这是一次网络运行");
			// 与上一次发送的数据不一样才可以发送数据
			if ((!isEqual(_previousData, dataBuilder)))
			{
				// 发送数据

				final String sendString = dataBuilder;

				Thread adThread = new Thread(new Runnable() {
					@Override
					public void run() {
						SendQueue.getInstance().enqueue(sendString, false);
					}
				});
				adThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

					@Override
					public void uncaughtException(Thread thread, Throwable ex) {
						SDKErrorReporter.getInstance().Report(ex.getMessage());
					}
				});
				adThread.start();

				videoResult.serialNumber++; // 序列号加一
			}
		}
		return dataBuilder;
	}

	/**
	 * 判断是不是本地运行
	 * 
	 * @return true， 如果是本地运行，否则false
	 */
	private Boolean isLocal() {
		// Always false, so the local check in both send methods never blocks a send.
		return false;
	}

	/**
	 * 比较这一次和上一次的数据（忽略sn参数）是不是相同的。
	 * 
	 * @return true，如果两次相同，否则false
	 */
	private Boolean isEqual(String oldData, String newData) {

		// With no previous data, or no new data, the two count as different.
		if (oldData == null || newData == null) {
			TrackerLog.i("Info", "此次发送的是新信息");
			return false;
		}

		// Both strings must contain "sn=" followed later by "&". The parts before "sn=" and from
		// that "&" onward are compared, so "a=1&sn=4&b=2" and "a=1&sn=5&b=2" both split into
		// "a=1&" and "&b=2" and count as equal.
		int oldIndex = oldData.indexOf("sn=");
		int newIndex = newData.indexOf("sn=");

		String oldPrefix = oldData.substring(0, oldIndex);
		String newPrefix = newData.substring(0, newIndex);

		oldIndex = oldData.indexOf("&", oldIndex);
		newIndex = newData.indexOf("&", newIndex);
		String oldSuffix = oldData.substring(oldIndex);
		String newSuffix = newData.substring(newIndex);

		if (!oldPrefix.equals(newPrefix) || !oldSuffix.equals(newSuffix)) {
			TrackerLog.i("Info", "此次发送的是新信息");
			return false;
		} else {
			TrackerLog.i("Info", "此次发送的信息和上次相同");
			return true;
		}
	}

	private String encodeUrl(String url) {
		// null and the empty literal are both sent as "-", so every key still carries a value.
		if (url == null || url == "")
			url = "-";

		// Stays "-" if UTF-8 were unsupported; the exception is only logged.
		String encodedStr = "-";
		try {
			// Form encoding turns spaces into "+" and percent-escapes characters such as '&', '=',
			// '!' and '~', so the separators inside ac, e and cv reach the queue escaped; for
			// example "a&b" becomes "a%26b".
			encodedStr = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			TrackerLog.e("Error", e.getLocalizedMessage());
		}
		return encodedStr;
	}

	/**
	 * Each entry becomes "tag!count~", so {"play":2} gives "play!2~". Order follows HashMap
	 * iteration, and an empty map gives "".
	 */
	private String GetEventListSendingFormat(HashMap<String, Integer> events) {
		String result = "";
		for (String eTag : events.keySet()) {
			result += (eTag + "!" + events.get(eTag) + "~");
		}
		return result;
	}

	/**
	 * Writes one "name!category!label!value!type!duration!times~" record per action, in list
	 * order. duration is getDuration()/1000 with three decimals, or "0" when getDuration() is
	 * zero.
	 */
	private String GetEventListSendingFormat(ArrayList<ActionInfo> arrayList) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < arrayList.size(); i++) {
			ActionInfo action = arrayList.get(i);
			String duration = "0";
			if (action.getDuration() != 0) {
				duration = DoubleToFixed(action.getDuration() / 1000, 3);
			}
			result.append(action.getActionName() + "!" + action.getCategory()
					+ "!" + action.getLabel() + "!" + action.getValue() + "!"
					+ action.getType() + "!" + duration + "!"
					+ action.getTimes() + "~");
		}
		return result.toString();
	}

	// 把一个double格式化成制定小数点个数的字符串
	private String DoubleToFixed(double fixDouble, int p) {
		// The pattern is "#0." followed by p zeros, so with p=2, 3.14159 becomes "3.14" and 0.5
		// becomes "0.50", keeping at least one integer digit.
		DecimalFormat dFormat = new DecimalFormat();
		String format = "#0.";
		for (int i = 0; i < p; i++) {
			format += "0";
		}
		dFormat.applyPattern(format);

		return dFormat.format(fixDouble);
	}

	/**
	 * Each key becomes "key!value~", where value is the map value divided by 1000 and printed with
	 * pattern "#0", so {800: 12600.0} gives "800!13~". Order follows the HashMap.
	 */
	private String GetBitrateSendingFormat(HashMap<Integer, Double> bitrates) {
		String result = "";
		for (int i : bitrates.keySet()) {
			DecimalFormat dFormat = new DecimalFormat();
			dFormat.applyPattern("#0");
			String dur = dFormat.format(bitrates.get(i) / 1000.0);
			result = result + i + "!" + dur + "~";
		}
		return result;
	}

	/**
	 * Maps isPlayFailed 0 to 0 and 1 to 2; any other value gives 1.
	 */
	private int getFailedFormat(GeneralStatisticsVideoResult videoResult) {

		int isPlayFailed = videoResult.isPlayFailed;

		if (isPlayFailed == 0) {
			return 0;
		}
		if (isPlayFailed == 1) {
			return 2;
		}

		return 1;
	}

	/**
	 * With no clips the result is "0~0". Otherwise it is the start index, "~", and the compressed
	 * symbol string.
	 */
	private String GetCVCSSendingFormat(GeneralStatisticsVideoResult videoResult) {
		ClipView[] clipViews = videoResult.getClipViews();
		if (clipViews == null || clipViews.length == 0) {
			return "0~0";
		}
		int clipIndex;
		// vopl always starts at clip 0; other commands start from clipViewBegin.
		if (videoResult.getCmd() == "vopl") {
			clipIndex = 0;
		} else {
			clipIndex = videoResult.clipViewBegin;
		}
		String symbols = "";
		int length = clipViews.length;
		int keyCount = _cvcsViewCount.length;

		int index = 0;
		// For sfpl, leading clips with no views are dropped and the start index moves forward with
		// them. With begin 10 and counts [0,0,3,25], the index becomes 12 and the symbols are
		// "3J". If every count is zero, the symbols are empty and the index is begin plus length.
		if (videoResult.getCmd() == "sfpl") {
			while (index < length && clipViews[index].getViewCount() <= 0) {
				// 当索引对应的点击次数是0的时候，移到下一个点继续
				index++;
				clipIndex++;
			}
		}

		for (; index < length; index++) {
			int count = clipViews[index].getViewCount();
			// Negative counts map to "0", and counts of 19 or more map to "J", the last symbol.
			if (count < 0) {
				count = 0;
			} else if (count >= keyCount) {
				count = (keyCount - 1);
			}
			symbols = symbols + _cvcsViewCount[count];
		}

		TrackerLog.d("cv", symbols);
		return clipIndex + "~"
				+ StringCompresser.compress(symbols);
	}

	/**
	 * Returns the fraction of clips with a positive count to three decimals: 3 of 4 gives "0.750",
	 * and no clips gives "0.000".
	 */
	private String GetViewedRate(GeneralStatisticsVideoResult videoResult) {
		ClipView[] clipViews = videoResult.getClipViews();
		if (clipViews == null || clipViews.length == 0) {
			return "0.000";
		}
		int viewedCount = 0;
		int length = clipViews.length;
		for (int i = 0; i < length; i++) {
			int count = clipViews[i].getViewCount();
			if (count > 0) {
				viewedCount++;
			}
		}
		DecimalFormat dFormat = new DecimalFormat();
		dFormat.applyPattern("#0.000");

		return dFormat.format(((double) viewedCount) / length);
	}
}
