/*
 * Holds descriptive fields for one video, defaulting to "-" or null, and normalizes tag and
 * web-channel paths into at most five levels joined by "~". The web-channel setter first trims one
 * leading and one trailing "/" through the static helper; then both setters treat "/" as the level
 * separator and drop any levels past the fifth.
 */
package com.alnonia.videotracker.entity;

public class VideoInfo {

	public String VideoID = null;
	public String VideoOriginalName = "-";
	public String VideoName = "-";
	public String VideoUrl = "-";
	public String VideoTag = "-";
	public String VideoTVChannel = "-";
	public String VideoWebChannel = "-";
	public String VideoFocus = null;
	public String VideoParent = null;

	public String extendProperty1 = null;
	public String extendProperty2 = null;
	public String extendProperty3 = null;
	public String extendProperty4 = null;
	public String extendProperty5 = null;
	public String extendProperty6 = null;
	public String extendProperty7 = null;
	public String extendProperty8 = null; 
	public String extendProperty9 = null;
	public String extendProperty10 = null;
	
	public String Cdn = "-";

	/****
	 * The only constructor, VideoInfo must contain a VideoID
	 * 
	 * @param videoID
	 */
	public VideoInfo(String videoID) {
		this.VideoID = videoID;
	}

	public void setVideoTag(String value) {

		// Removing "~" before turning "/" into "~" keeps a stray "~" from adding a level, so
		// "a~b/c" becomes "ab~c"; a null value throws here.
		value = value.replace("~", "");
		value = value.replace("/", "~");
		String[] tags = value.split("~");
		// For "a/b/c/d/e/f" the six parts are rebuilt as "a~b~c~d~e".
		if (tags.length > 5) {// 仅限5级标签
			value = tags[0];
			for (int i = 1; i < 5; i++) {
				value += "~" + tags[i];
			}
		}
		this.VideoTag = value;
	}

	public void setVideoWebChannel(String value) {

		value = formatVideoWebChannel(value);

		value = value.replace("~", "");
		value = value.replace("/", "~");
		String[] tags = value.split("~");
		if (tags.length > 5) {// 仅限5级标签
			value = tags[0];
			for (int i = 1; i < 5; i++) {
				value += "~" + tags[i];
			}
		}
		this.VideoWebChannel = value;
	}

	/**
	 * Strips one leading and one trailing "/".
	 */
	public static String formatVideoWebChannel(String old_value) {

		String result = old_value;
		if (result.startsWith("/")) {
			result = result.substring(1);
		}
		if (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
}
