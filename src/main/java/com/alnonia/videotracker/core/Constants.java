/*
 * Shared string constants, mostly short keys that name each tracked field, grouped by kind:
 * device, playback identity, cumulative totals, heartbeat values, video attributes and
 * environment. As interface fields they are implicitly public, static and final, and code can read
 * them either through the interface name or by implementing Constants. Each key must stay unique
 * within the group it is written into, or one value would overwrite another.
 */
package com.alnonia.videotracker.core;

/**
 * 定义一些常数
 */
public interface Constants {
    /**
     * Short codes naming the play type: on-demand, live, time-shifted and ad playback.
     */
    static final String VODPLAY = "vopl";
    static final String LIVEPLAY = "lvpl";
    static final String SHIFTPLAY = "sfpl";
    static final String VIDEOADPLAY = "adpl";


    //设备信息
    static final String RECENTPLAYTIMESPAN_KEY = "rpt";
    static final String REALTIMELIFECYCLE_KEY = "lc";

    /**
     * Keys for a version value and a command value.
     */
    static final String VERSION_KEY = "gsve";
    static final String COMMAND_KEY = "gscm";


    //视频播放信息
    static final String VDPROFILEID_KEY = "vp";
    static final String SDPROFILEID_KEY = "sp";
    static final String SAMPLINGRATE_KEY = "sr";
    static final String SERIALNUMBER_KEY = "sn";
    static final String COOKIEID_KEY = "v";
    static final String PLAYID_KEY = "p";

    //累计统计
    static final String PLAYEDCOUNT_KEY = "pc";
    static final String LOADINGTIME_KEY = "l";
    static final String ISPLAYFAILED_KEY = "f";
    static final String ISBOUNCE_KEY = "b";
    static final String STICKTIMES_KEY = "s";
    static final String STICKTIMESPAN_KEY = "ss";
    static final String FLUENCY_KEY = "fl";
    static final String PLAYTIMESPAN_KEY = "pt";
    static final String CVCS_KEY = "cv";
    static final String VIEWEDRATE_KEY = "vr";
    static final String PLAYACTIVETIME_KEY = "at";
    static final String ADSCOUNT_KEY = "adc";
    static final String BOUNCEDADVID_KEY = "ba";
    static final String ISADVBOUNCED_KEY = "ab";

    //呼吸心跳
    static final String RECENTSTICKTIMES_KEY = "rs";
    static final String RECENTSTICKTIMESPAN_KEY = "rss";
    static final String RECENTFLUENCY_KEY = "rf";
    static final String CURRENTBITRATE_KEY = "cr";

    //视频参数
    static final String VIDEOID_KEY = "vd";
    static final String VIDEOORIGINALNAME_KEY = "on";
    static final String VIDEONAME_KEY = "n";
    static final String VIDEOTVCHANNEL_KEY = "ch";
    static final String VIDEOWEBCHANNEL_KEY = "wch";
    static final String VIDEOTAG_KEY = "tg";
    static final String VIDEOURL_KEY = "u";
    static final String VIDEOEDITOR_KEY = "ed";
    static final String VIDEODURATION_KEY = "d";
    static final String FRAMERATE_KEY = "fr";
    static final String CDN_KEY = "cdn";
    static final String BITRATE_KEY = "r";
    static final String AVERAGEFRAMERATE_KEY = "af";

    //环境参数
    static final String PLATFORM_KEY = "pf";
    static final String ACTION_KEY = "ac";
    static final String OS_KEY = "os";
    static final String TIMEZONE_KEY = "tz";
    static final String GEOGRAPHY_KEY = "ge";
    static final String BROWSER_KEY = "bs";
    static final String PAGEURL_KEY = "pu";
    static final String PAGEORIGINALURL_KEY = "o";
    static final String PAGETITLE_KEY = "t";
    static final String PARENTPLAY_KEY = "pp";
    static final String ERRORMESSAGE_KEY = "e";
    static final String FOCUS_KEY = "fo";

    /**
     * Miscellaneous names: the user id key, a package-style identity string and the key for the
     * concrete store.
     */
    static final String USERID = "uid";
    static final String IDENTITY = "com.alnonia";
    static final String CONCRETESTORE_KEY = "concreteStore";
}
