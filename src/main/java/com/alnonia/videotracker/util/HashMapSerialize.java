/*
 * Converts a string-to-integer map into a delimited string and back. Entries are separated by
 * "#@#", each key and value are separated by "#%#", and any "#" in a key is escaped as "&a1t2" so
 * it cannot form a delimiter. Deserialize splits on the same markers and undoes the escaping.
 */
package com.alnonia.videotracker.util;

import java.util.HashMap;
import java.util.Set;

public class HashMapSerialize {
	
	/**
	 * 序列化
	 * */
	public static String Serialize(HashMap<String, Integer> store) {
		// Null or empty input gives null, not "".
		if (store == null || store.isEmpty()) {
            return null;
        }
		
		String mapStr = "";
		Set<String> keys = store.keySet();
		
		for (String key : keys) {
			// Null keys are skipped, so they do not survive a round trip.
			if (key != null) {
				String tempKey = key.replaceAll("#", "&a1t2");
				
				mapStr += tempKey + "#%#";
				mapStr += store.get(key) + "#@#";
			}
		}
		
		// Removes the trailing "#@#" left by the loop, so "a#%#1#@#" becomes "a#%#1".
		if (mapStr.length() >= 3) {
			mapStr = mapStr.substring(0,mapStr.length()-3);
		}
		
		return mapStr;
	}	
	
	/**
	 * 反序列化
	 * */
	public static HashMap<String, Integer> Deserialize(String mapStr) {
		HashMap<String, Integer> store = new HashMap<String, Integer>();
		
		if (mapStr == null || mapStr.length() == 0) {
            return store;
        }
		
		String[] entrys = mapStr.split("#@#");
		
		for (String entry : entrys) {
			String[] keyValue = entry.split("#%#");
			
			// Entries that do not split into exactly two parts are skipped; a non-numeric value
			// makes parseInt throw out of the method.
			if (keyValue.length == 2) {
				String key = keyValue[0].replaceAll("&a1t2", "#");
				int value = Integer.parseInt(keyValue[1]);
				
				store.put(key, value);
			}
		}		
		
		return store;
	}

}
