/*
 * Scans the source once and chooses, for each run of equal characters, between the encoded and the
 * literal form.
 */
package com.alnonia.videotracker.util;

/**
 * Run-length form of the clip-view symbols: a run is written as its symbol, "*", its length and
 * "." wherever that is shorter than the run, e.g. "000000012" gives "0*7.12".
 */
public class StringCompresser {

	public static String compress(String source) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < source.length()) {
			char c = source.charAt(i);
			int run = 1;
			while (i + run < source.length() && source.charAt(i + run) == c) {
				run++;
			}
			String encoded = c + "*" + run + ".";
			// A run of 5 becomes "c*5." (4 chars), while a run of 4 stays literal because 4 is not
			// less than 4.
			if (encoded.length() < run) {
				sb.append(encoded);
			} else {
				for (int k = 0; k < run; k++) {
					sb.append(c);
				}
			}
			i += run;
		}
		return sb.toString();
	}
}
