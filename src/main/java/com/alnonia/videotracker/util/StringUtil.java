/*
 * String helpers: a substring with a "-" default, trimming of repeated prefixes and suffixes,
 * joining with a separator, and splitting text into lines. Join uses trimEnd to remove the
 * trailing separator. The two line readers run the same BufferedReader loop and differ only in
 * returning a list or an array.
 */
package com.alnonia.videotracker.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	public final static String DefaultString = "-";

	/**
	 * Returns "-" for a null or empty source and the whole source when length is zero or negative;
	 * otherwise at most length characters, so ("abcdef", 3) gives "abc" and ("ab", 5) gives "ab".
	 */
	static public String getSubstring(String source, int length) {
		if (isNullOrEmpty(source)) {
			return DefaultString;
		}

		if (length <= 0) {
			return source;
		}

		length = (length < source.length()) ? length : source.length();

		return source.substring(0, length);
	}

	// TrimStart
	public static String trimStart(String str, String c) {
		// A null or empty c returns str unchanged, which also keeps the loop below from never
		// ending on an empty match.
		if (null == str || null == c || c.length() == 0) {
			return str;
		}
		String result = str; 
		// Removes every leading copy of c, not just one, so trimStart("xxab", "x") gives "ab".
		while (result.length() > 0 && result.indexOf(c) == 0) { 
			result = result.substring(c.length()); 
		} 
		return result;
	}
	
	public static Boolean isNullOrEmpty(String source) {
		return source == null || source.length() == 0;
	}

	public static Boolean isNull(String source) {
		return (null == source);
	}

	// TrimEnd
	public static String trimEnd(String str, String c) {
		if (null == str || null == c || c.length() == 0) {
			return str;
		}
		String result = str; 
		// Removes every trailing copy, so trimEnd("ab--", "-") gives "ab".
		while (result.length() >= c.length() && result.lastIndexOf(c) == result.length() - c.length()) { 
			result = result.substring(0, result.length() - c.length()); 
		} 
		return result;
	}

	// Trim
	public static String trim(String str, String c) {
		String result = trimStart(str, c);
		result = trimEnd(result, c);
		return result;
	}

	// Join
	public static String Join(List<String> lst, String c) {
		StringBuilder sb = new StringBuilder();

		for (String sr : lst) {
			sb.append(sr).append(c);
		}

		String str = sb.toString();

		// Every trailing copy of c is removed, so trailing empty elements disappear too: ["a", ""]
		// with "," builds "a,," and returns "a".
		str = trimEnd(str, c);
		return str;
	}

	// Join
	public static String Join(String[] lst, String c) {
		if (null == lst || null == c) {
			return null;
		}
		StringBuilder sb = new StringBuilder();

		for (String sr : lst) {
			sb.append(sr).append(c);
		}

		String str = sb.toString();

		str = trimEnd(str, c);
		return str;
	}

	public static String getStrWithOneStrOneLine(List<String> lst) {
		// Lines are joined with CRLF.
		return Join(lst, "\r\n");
	}

	public static String getStrWithOneStrOneLine(String[] arr) {
		return Join(arr, "\r\n");
	}

	public static List<String> readAllLineToList(String str) {
		if (null == str) {
			return null;
		}

		List<String> result = new ArrayList<String>();

		StringReader reader = new StringReader(str);
		BufferedReader dr = new BufferedReader(reader);

		try {
			String thisLine = null;
			// readLine splits on \n, \r or \r\n and drops them. A final line break adds no empty
			// entry, so "a\r\nb\r\n" gives ["a", "b"] and "" gives an empty list.
			while ((thisLine = dr.readLine()) != null) {
				result.add(thisLine);
			}
		} catch (Exception ex) {
			return null;
		}

		return result;
	}

	public static String[] readAllLineToArray(String str) {
		if (null == str) {
			return null;
		}

		List<String> result = new ArrayList<String>();

		StringReader reader = new StringReader(str);
		BufferedReader dr = new BufferedReader(reader);

		try {
			String thisLine = null;
			while ((thisLine = dr.readLine()) != null) {
				result.add(thisLine);
			}
		} catch (Exception ex) {
			return null;
		}

		return result.toArray(new String[0]);
	}

}
