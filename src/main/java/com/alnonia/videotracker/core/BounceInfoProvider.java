/*
 * Decides whether a playback counts as a bounce. For on-demand video, it combines the share of
 * clips watched with the total viewing time, using thresholds from VideoTrackerConfig. Live and
 * time-shifted video use the time threshold alone.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;

/**
 * 获取跳出相关数据
 */
class BounceInfoProvider {

    public BounceInfoProvider() {}

    /**
     * VOD视频是否属于跳出
     * @param clipViews 各个切片当前观看的次数
     * @param viewedTime 总观看时长
     * @return 是否为跳出
     */
    public Boolean getVodVideoIsBounce(ClipView[] clipViews, double viewedTime)
    {
        // With no clips there is no completion to measure, so the playback is reported as a
        // bounce.
        if (clipViews == null || clipViews.length == 0)
            return true;

        //统计已被观看过的切片数
        int viewedClips = 0, viewed;
        for (ClipView clip: clipViews)
        {
            viewed = clip.getViewCount();
            if (viewed > 0)
                viewedClips++;
        }

        //计算总的观看完成率
        double bounceThresholdRate = VideoTrackerConfig.getBounceThreasholdRate();
        // A clip counts once however often it was viewed; e.g. 3 of 10 clips viewed gives 0.3.
        double finishRate = (double)viewedClips / clipViews.length;

        // 完成率和观看时长均低于阈值时视为跳出
        if (finishRate < bounceThresholdRate && viewedTime < VideoTrackerConfig.getBounceThreasholdTime())
            return true;
        else
            return false;


    }

    public Boolean getLiveVideoIsBounce(double viewedTime)
    {
        return viewedTime < VideoTrackerConfig.getBounceThreasholdTime();
    }

    public Boolean getShiftVideoIsBounce(double viewedTime)
    {
        return viewedTime < VideoTrackerConfig.getBounceThreasholdTime();
    }
}
