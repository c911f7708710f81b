/*
 * Hashes strings to lower-case hex through one shared helper; any failure, an unknown algorithm
 * included, yields null instead of an exception.
 */
package com.alnonia.videotracker.util;

import java.security.MessageDigest;

public class CommonUtil {

	public static String md5(String source) {
		return digest("MD5", source);
	}

	public static String SHA1(String source) {
		return digest("SHA-1", source);
	}

	/**
	 * Lower-case hex digest of the UTF-8 bytes; null for a null source.
	 */
	private static String digest(String algorithm, String source) {
		if (source == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(source.getBytes("UTF-8"))) {
				// %02x keeps the leading zero and prints a byte as unsigned, so byte -1 gives "ff"
				// and 5 gives "05".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
