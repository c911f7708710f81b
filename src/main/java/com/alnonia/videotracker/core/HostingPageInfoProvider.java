package com.alnonia.videotracker.core;

import android.content.Context;

/**
 * 宿主页面信息：应用的名称，以及指向应用的地址
 */
class HostingPageInfoProvider {

	private Context _context = null;

	public HostingPageInfoProvider(Context context) {
		_context = context;
	}

	public String getCurrentHostingPageTitle() {
		return String.valueOf(_context.getApplicationInfo().loadLabel(_context.getPackageManager()));
	}

	public String getHostingPageURL() {
		return "app://" + _context.getPackageName() + "/";
	}
}
