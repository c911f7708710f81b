/*
 * Constant strings used as keys; most carry the "_GVD_TRACKER_" prefix, the cookie ID key uses
 * "TRACKER_", and the event keys start with a bare "_".
 */
package com.alnonia.videotracker.store;

public class StoreKeys {

	/**
	 * cookie
	 */
	public static final String CookieIDKey = "TRACKER_CookieIDKey";

	public static final String GeographyKey = "_GVD_TRACKER_GeographyKey";
	/**
	 * geographyTimeKey
	 */
	public static final String GeographyTimeKey = "_GVD_TRACKER_GeoGraphyTimeKey";
	public static final String PlayedCountKey = "_GVD_TRACKER_PlayedCountKey";
	public static final String LastReportTimeKey = "_GVD_TRACKER_LastReportTimeKey";

	/**
	 * Each value here is the key itself, so changing one means anything saved under the old string
	 * no longer matches it.
	 */
	public static final String BeginLoadingEventKey = "_BeginLoadingEventKey";
	public static final String LoadingSuccessEventKey = "_LoadingSuccessEventKey";
	public static final String EndEventKey = "_EndEventKey";
	public static final String UnvisibleEventKey = "_UnvisibleEventKey";
	public static final String RevisibleEventKey = "_RevisibleEventKey";
	public static final String StateChangedEventKey = "_StateChangedEventKey";
	public static final String UpdateSfrEventKey = "_UpdateSfrEventKey";
	public static final String FirstUpdateSfrEventKey = "_FirstUpdateSfrEventKey";
	/**
	 * cookie ConcreteConfigKey
	 */
	public static final String CookieConcreteConfigKey = "_GVD_TRACKER_CookieConcreteConfigKey";

}
