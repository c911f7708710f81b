/*
 * Derives device identifiers from the Android telephony, Wi-Fi, Bluetooth and settings services,
 * and passes most of them through the CommonUtil hash helpers. getDeviceId tries these sources in
 * a fixed order and falls back to a random UUID, so it always has some input to hash. The private
 * telephony lookup is used by getDeviceId and by isEmulator, and isEmulator decides whether the
 * MAC lookups run at all.
 */
package com.alnonia.videotracker.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.UUID;

public class HardwareHelper {

	/**
	 * Fallback chain: telephony id, then Wi-Fi MAC, then Bluetooth address, then a random UUID.
	 * Each step runs only when the previous result is null or empty. The UUID is new on every
	 * call, so a device with none of these sources gets a different id each time.
	 */
	public static String getDeviceId(Context activity) {
		String deviceId = getTelephonyId(activity);
		if (deviceId == null || deviceId.equals("")) {
			deviceId = getLocalMacAddress(activity);
			if (deviceId == null || deviceId.equals("")) {
				deviceId = getBlueToothId();
				if (deviceId == null || deviceId.equals("")) {
					deviceId = UUID.randomUUID().toString();
				}
			}
		}
		// Hashing whichever source was chosen hides which source that was from callers.
		deviceId = CommonUtil.md5(deviceId);
		return deviceId;
	}

	public static String getLocalMacAddress(Context activity) {
		// isEmulator is also true when the telephony id cannot be read, and in that case this
		// returns "", so getDeviceId moves on to Bluetooth.
		if (isEmulator(activity)) {
			return "";
		}

		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/**
	 * Unlike getLocalMacAddress, this removes the colons and uppercases the MAC before hashing it,
	 * so "ab:cd" becomes "ABCD". It returns "-" when the MAC is null.
	 */
	public static String getMacAddress(Context activity) {
		if (isEmulator(activity)) {
			return "";
		}

		WifiManager wifi = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		String mac = info.getMacAddress();
		if (null != mac) {
			mac = mac.replaceAll(":", "").toUpperCase();
			mac = CommonUtil.md5(mac);
			return mac;
		}
		return "-";
	}

	public static String getBlueToothId() {
		String id = null;
		// The catch also covers a null adapter, which getDefaultAdapter returns on devices without
		// Bluetooth; the method then yields null.
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			String btMac = bluetoothAdapter.getAddress();
			if (null != btMac) {
				id = btMac;
			}
		} catch (Exception ex) {
			TrackerLog.e("[HardwareHelper.getBlueToothId]",ex.getLocalizedMessage());
		}
		return id;
	}

	private static boolean isEmulator(Context activity) {
		// True when the telephony id is null, empty, or equals the fixed literal compared here,
		// ignoring case.
		String deviceID = getTelephonyId(activity);
		boolean isEmulator = "000000000000000".equalsIgnoreCase(deviceID)
				|| deviceID == null || deviceID.equals("");

		return isEmulator;
	}

	/**
	 * The telephony id; null when the app may not read it (READ_PHONE_STATE refused).
	 */
	private static String getTelephonyId(Context activity) {
		// A SecurityException, meaning the permission was refused, becomes null, which callers
		// handle the same way as an empty id.
		try {
			return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException ex) {
			return null;
		}
	}

	/**
	 * 获取IMEI
	 * */
	public static String getImei(Context _context) {
		TelephonyManager manager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = manager.getDeviceId();

		// The value hashed here is the same one getTelephonyId returns.
		return CommonUtil.md5(imei);
	}
	
	/**
	 * 获取ODIN1
	 * */
	public static String getODIN1(Context _context)
	{
        // Hashed with CommonUtil.SHA1, while the other identifiers here use md5.
        String androidId = Settings.System.getString(_context.getContentResolver(),
                                                     Settings.Secure.ANDROID_ID);
        return CommonUtil.SHA1(androidId);
	}
}
