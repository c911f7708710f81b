/*
 * Collects device and install details for tracking requests and fans events out to several
 * endpoints. Static helpers build ids and read the screen size, device id, Wi-Fi MAC address and
 * download origin. The device id is cached in a static field and the origin in shared preferences.
 * An instance keeps a list of endpoint URLs. Its first dispatch creates one DataSender per URL,
 * and every dispatch enqueues the same data on each.
 */
package com.alnonia.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;

final class DeviceInfo {

    static String timestampId() {
        String ts = String.valueOf(System.currentTimeMillis());
        // Drops the last three digits of the millisecond clock and appends six random characters.
        // For example, "1234567890123" becomes "1234567890" followed by six characters, 16 in all.
        return ts.substring(0, ts.length() - 3) + randomString(6);
    }

    static String screenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Formatted as width*height in pixels, for example "1080*1920".
        return size.x + "*" + size.y;
    }

    static String deviceId(Context context) {
        // Cached after the first non-null result; if the telephony service returns null, it is
        // asked again on the next call.
        if (deviceId == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

    static Pair<String, String> macAddress() {
        try {
            byte[] mac;
            NetworkInterface ne;
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                ne = en.nextElement();
                mac = ne.getHardwareAddress();
                // Only an interface whose name contains "wlan" is returned, and only if it has a
                // non-empty hardware address.
                int wlanIndex = ne.getName().indexOf("wlan");
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder macbuf = new StringBuilder();
                StringBuilder colonMacBuf = new StringBuilder();
                for (byte b : mac) {
                    // Each byte gives two upper-case hex digits. Bytes 0A and 1B give "0A1B" here,
                    // and "0A:1B" in the colon form once the trailing colon is removed.
                    macbuf.append(String.format("%02X", b));
                    colonMacBuf.append(String.format("%02X:", b));
                }
                if (colonMacBuf.length() > 0) {
                    colonMacBuf.deleteCharAt(colonMacBuf.length() - 1);
                }
                if (wlanIndex != -1)
                    return new Pair<String, String>(macbuf.toString(), colonMacBuf.toString());
            }
        } catch (Exception e) {
            AlnoniaWebDissector.getInstance().sendError("getMAC", e);
        }
        // Returned when no wlan interface has an address or the lookup fails.
        return new Pair<String, String>("", "");
    }

    static String downloadOrigin(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored origin wins, so after a non-empty result the asset file is not read again.
        String storedOrigin = preferences.getString("download_origin", null);
        if (storedOrigin != null)
            return storedOrigin;
        String origin = null;
        try {
            AssetManager am = context.getResources().getAssets();
            // Only the asset root is searched, for a file of exactly this name.
            String[] strings = am.list("");
            for (String fileName : strings) {
                if (fileName.equals("download_origin.txt")) {
                    InputStream inputStream = am.open(fileName);
                    // Reads the whole file in one call, with the buffer sized by available().
                    int count = inputStream.available();
                    byte[] buffer = new byte[count];
                    inputStream.read(buffer);
                    origin = new String(buffer);
                    inputStream.close();
                    if (origin.length() > 0) {
                        // An empty file is not stored, so it is looked up again next time.
                        preferences.edit().putString("download_origin", origin).apply();
                    }
                    return origin;
                }
            }
        } catch (Exception ex) {
        }
        // Null when the file is missing or reading throws.
        return origin;
    }

    static String md5(String origin) {
        // Null and empty input are returned unchanged.
        if (origin == null || origin.equals(""))
            return origin;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = origin.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte b : md) {
                // The unsigned shift of the sign-extended byte, masked with 0xf, gives the high
                // nibble. Each byte becomes two upper-case hex digits, so the result has 32
                // characters.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    private static String deviceId;

    static String randomString(int length) {
        String rval = "";
        String matrix = "abcdefghijklmnopqrstuvwxyz0123456789";
        for(int i=0;i<length;i++) {
            // Picks from 26 letters and 10 digits by rounding a random value in the range 0 to 35.
            rval += matrix.charAt((int) Math.round(Math.random() * 35));
        }
        return rval;
    }

    static String sessionKey;
    static String version;
    static String screenInfo;
    static String channelInfo;
    static String appInfo;
    static String osInfo;

    private boolean started = false;
    private DataSender[] senders;
    String[] urls = new String[]{
            "http://recv-a.analytics.example/gs.gif",
            "http://www.stats.example/recv/gs.gif",
    };

    public int maxUrlLength() {
        // Returns 0 when the URL list is empty.
        int max = 0;
        for (String s : urls) {
            if (s.length() > max) {
                max = s.length();
            }
        }
        return max;
    }

    public void dispatch(String data, long ts) {
        // Senders are created on the first call and keep the debug flag as it was at that moment.
        if (!started) {
            int length = urls.length;
            senders = new DataSender[length];
            for (int i = 0; i < length; i++) {
                senders[i] = new DataSender(urls[i], debug);
            }
            started = true;
        }
        // Each endpoint gets its own copy of the item in its own queue, so a failing endpoint does
        // not delay the others.
        for (int i = 0; i < urls.length; i++) {
            senders[i].enqueue(data, ts);
        }
    }

    boolean debug = false;
}
