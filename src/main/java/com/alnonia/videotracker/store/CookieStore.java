/*
 * Keeps one store per profile key in a static map, each wrapping an AppPreferences built from that
 * key, and reads and writes string values through it.
 */
package com.alnonia.videotracker.store;

import android.content.Context;

import java.util.HashMap;

public class CookieStore {
	private static HashMap<String, CookieStore> _cookieStores = new HashMap<String, CookieStore>();
	private AppPreferences cache;
	
    public CookieStore(String profileKey, Context context) {
        cache = new AppPreferences(profileKey, context);
    }
    
    /**
     * Only the first call for a given key builds the store, so later calls get that store and
     * their Context is ignored.
     */
    public static CookieStore getInstance(String profileKey, Context context) {
	    if (!_cookieStores.containsKey(profileKey)) {
	    	_cookieStores.put(profileKey, new CookieStore(profileKey, context));
	    }
	    return _cookieStores.get(profileKey);
    }
    
    public String getValue(String key)
    {
    	// Passes null as the fallback value to read for a missing key.
    	return cache.read(key, null);
    }
    
    public void addOrSetValue(String key, String value)
    {
    	cache.write(key, value);	
    }
}
