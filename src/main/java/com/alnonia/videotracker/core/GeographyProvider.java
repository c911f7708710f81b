/*
 * Supplies a geography string for the tracker and keeps it in static state shared by all callers.
 * getGeographyInfo returns the cached value once the volatile flag is set; otherwise it calls
 * prepare and returns "-". prepare reads a stored value and its save time from CookieStore under a
 * common key, and uses them only if both exist and are under ten hours old. Otherwise a background
 * thread fetches the server response, rebuilds it from dash-separated character codes, caches it,
 * and writes the value and the current time back to the store.
 */
package com.alnonia.videotracker.core;

import android.content.Context;

import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.store.CookieStore;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 地理位置的提供者
 */
public class GeographyProvider {

	private static final String _ipServerUrl = "http://geo.tracker.example/v2/g.aspx";
	private static final String _commonKey = "AlnoniaCommon";
	private static String _geographyInfo = null;
	/**
	 * Volatile so that a value set on the fetch thread becomes visible to callers on other
	 * threads; SaveGeoData sets it only after writing _geographyInfo.
	 */
	private static volatile Boolean _isInfoAvailable = false;
	/**
	 * The last context passed to any public call; the fetch thread reads it to reach the store and
	 * skips storing while it is null.
	 */
	private static Context _context = null;
	
	/**
	 * 获取地址信息
	 */
	public static String getGeographyInfo(Context context) {
		_context = context;
		TrackerLog.i("Info", "GeographyInfo is "+_geographyInfo);
		TrackerLog.i("Info", "_isInfoAvailable = "+_isInfoAvailable.toString());
		if (!_isInfoAvailable) {
			prepare(context);
			// Returns "-" even when prepare has just loaded a fresh stored value, which is
			// returned from the next call on.
			return "-";
		} else {
			return _geographyInfo;
		}
	}
	
	/**
	 * 准备好获取ip信息的工作
	 */
	public static void prepare(Context context) {
		_context = context;
		if (!_isInfoAvailable) {
			final String storedGeography = CookieStore.getInstance(_commonKey, context).getValue("_GVD_TRACKER_GeographyKey");
			TrackerLog.i("Info", "获取信息 geo object");
			final String storedGeoTime = CookieStore.getInstance(_commonKey, context).getValue("_GVD_TRACKER_GeoGraphyTimeKey");
			TrackerLog.i("Info", "获取信息的日期 Geo Object");
			if (storedGeography != null && storedGeoTime != null) {
				// Holds the epoch milliseconds written by SaveGeoData; a malformed value throws
				// NumberFormatException out of prepare.
				double geoTime = Double.parseDouble(storedGeoTime);
				Date now = new Date();
				TrackerLog.i("Info", "时间差为"+(now.getTime() - geoTime));
				//ten hours;
				if (now.getTime() - geoTime > 1000*60*60*10) {
					TrackerLog.i("Info", "数据过期");
					getInfoFromServer(context);
				} else {
					_geographyInfo = storedGeography;
					_isInfoAvailable = true;
				}
			} else {
				TrackerLog.i("Info", "Geo无信息");
				getInfoFromServer(context);
			}
		}
	}
	
	/**
	 * 从服务器获取ip地址信息
	 */
	private static void getInfoFromServer(Context context) {
		_context = context;
		// Each call starts its own thread, so repeated prepare calls made before a result arrives
		// each start another fetch.
		new Thread() {
			public void run() {
				try {
					String geoData = doGet(_ipServerUrl);
					if (geoData != null) {
						SaveGeoData(geoData);
					}
				} catch (Exception e) {
					TrackerLog.e("GeoData", "Can not fetch the geo data.");
				}
			}
		}.start();
	}
	
	/**
	 * 保存从ip服务器获取的数据
	 */
	private static void SaveGeoData(String geoData) {
		// Each dash-separated part is parsed as a decimal code and becomes one char; a part that
		// is not a number throws, run() catches it, and nothing is cached.
		String[] arr = geoData.split("-");
		//wrap array to string
		StringBuilder geoStr = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			geoStr.append((char)Integer.parseInt(arr[i]));
		}
		_geographyInfo = geoStr.toString();
		_isInfoAvailable = true;
		TrackerLog.i("Info", "Geography info is available.");
		if (_context != null) {
			try {
				CookieStore cookieStore = CookieStore.getInstance(_commonKey, _context);
				cookieStore.addOrSetValue("_GVD_TRACKER_GeographyKey", _geographyInfo);
				cookieStore.addOrSetValue("_GVD_TRACKER_GeoGraphyTimeKey", String.valueOf(new Date().getTime()));
			} catch (Exception e) {
				TrackerLog.e("GeoStore", e.getLocalizedMessage());
			}
		}	
	}
	
	/**
	 * 从后台获取数据
	 */
	private static String doGet(String url) throws ClientProtocolException, IOException{
		DefaultHttpClient client = new DefaultHttpClient();
		try{
		// get请求
		HttpGet method = new HttpGet(url);
		// 发送get请求
		HttpResponse response = client.execute(method);
		// 获取服务器响应码
		int status = response.getStatusLine().getStatusCode();
		// 状态码
		if (status != 200) {
			return null;
		}
		// 获取返回数据
		return EntityUtils.toString(response.getEntity(), "UTF-8");
		}catch(Exception e){
			TrackerLog.e("GeoStore", e.getLocalizedMessage());
		}finally{
			// Runs on every path, including the non-200 and exception returns, so each client's
			// connections are released.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
