/*
 * Builds ids from a time-based number followed by 8 random characters, and turns the last six
 * characters of an id back into a number used for sampling.
 */
package com.alnonia.videotracker.util;

import java.util.Date;

public class UniqueIDGenerator {
	
	private final static int LAST_CHAR_NUM = 6;//用于获取ID末尾的6个字符
	private final static int ZERO_CHAR = 48;
	private final static int NINE_CHAR = 57;
	private final static int a_CHAR = 97;
	private final static int z_CHAR = 122;

	public static String Generate() {
		Date now = new Date();
		// The deprecated Date constructor counts years from 1900, so this is 1 January 1980 in the
		// device's time zone.
		Date zeroTime=new Date(80,0,1,0,0,0);
		long prefixMilliseconds = now.getTime() - zeroTime.getTime();

		if(prefixMilliseconds < 0){
			prefixMilliseconds = 0;
		}

		// The elapsed seconds are scaled by 1.01 and rounded, so 1,000,000 ms gives "1010".
		String prefix = String.valueOf(Math.round((prefixMilliseconds * 1.01) / 1000));

		String[] suffixLetterPool = { "a", "b", "c", "d", "e", "f", "g", "h",
				"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
				"u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5",
				"6", "7", "8", "9" };

		int suffixLength = 8;

		int rndIndex = 0;
		for (int i = 0; i < suffixLength; i++) {
			// Math.random is below 1, so the index is 0–35 and each of the 36 characters is
			// equally likely.
			rndIndex = (int) Math.floor(Math.random() * suffixLetterPool.length);
			if (rndIndex >= suffixLetterPool.length) {
				rndIndex = suffixLetterPool.length - 1;
			}
			prefix += suffixLetterPool[rndIndex];
		}

		return prefix;
	}
	
	/**
	 * 获取用于对样本量采样的code
	 * */
	public static int GetCodeOfID(String value)
	{
		// Reads the last six characters in base 36, with 0–9 as 0–9 and a–z as 10–35; any other
		// character is skipped and does not multiply the code. An id ending "0000az" gives
		// 10×36+35 = 395. Input shorter than six characters throws.
		int length = value.length();
		int code = 0;
		char tempChar = 0;
		
		for(int i=0;i<LAST_CHAR_NUM;i++)
		{
			tempChar = value.charAt(length-LAST_CHAR_NUM+i);
			
			if(tempChar >= ZERO_CHAR && tempChar <= NINE_CHAR)
			{
				code = code * 36 + (tempChar - ZERO_CHAR);
			}
			else if(tempChar >= a_CHAR && tempChar <= z_CHAR)
			{
				code = code * 36 + (tempChar - a_CHAR + 10);
			}
		}
		
		return code;
	}
}
