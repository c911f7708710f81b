/*
 * Supplies browser and OS names for the environment fields.
 */
package com.alnonia.videotracker.core;

import android.os.Build;

public class BrowserOSInfoProvider {

    /**
     * 目前不提供浏览器名称
     * @return NULL
     */
    public static String getBrowserName()
    {
        return null;
    }

    public static String getOSName()
    {
        String res = null;
        String version = Build.VERSION.RELEASE;
        // Gives null rather than a bare "Android " when the release string is absent or empty.
        if (version != null && !version.isEmpty())
            res = "Android " + version;
        return res;
    }
}
