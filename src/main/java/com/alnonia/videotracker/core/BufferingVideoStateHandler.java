/*
 * Tracks time spent buffering. On entering the state, it picks whether elapsed time counts as
 * loading (right after initialized or preparing) or as a stall, opening a new stall span when
 * needed. A timer then ticks each second, moving the time since the last tick into loadingTime or
 * the latest stall span. Leaving the state runs one last tick and cancels the timer.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class BufferingVideoStateHandler extends VideoStateHandler {

    //记录上次缓冲的时间
    private Date _prevBufferStartTime = null;
    //buffer阈值1000毫秒，两次缓冲间隔超过此值时计为新的卡顿；单次增量超过两倍此值时重置增量
    private static final int _oneBufferingThreshold = 1000;
    //用一个定时器刷新缓存时间，这个是刷新的间隔时间
    private final int _bufferTimeRefreshInterval = 1000;
    //刷新缓存时间的定时器
    private Timer _bufferTimeRefreshTimer = null;
    //缓冲开始时间
    private Date _bufferStartTime = null;
    //缓冲结束时间
    private Date _bufferEndTime = null;

    /**
     * 是否处于loading阶段（初始化或准备之后的首次缓冲时长计入loading）
     */
    private boolean isLoading = false;

    public BufferingVideoStateHandler(PlayLogic playLogic) {
        super(playLogic);
    }

    @Override
    public void beginHandle(String newState) {
        super.beginHandle(newState);

        _bufferStartTime = new Date();

        //初始化或准备之后的首次缓冲，计时为loadingTime
        if (_playLogic._oldVideoState == "initialized" || _playLogic._oldVideoState == "preparing")
        {
            TrackerLog.i("Buffer","将时间加入到loading中");
            isLoading = true;
        }
        //否则计时为stickTime
        else {
            TrackerLog.i("Buffer", "开始缓冲处理...");

            GeneralStatisticsVideoResult videoResult = _playLogic.getVideoResult();
            //假如上次缓存的时间距离这次缓存超过1s（阈值）,新增一次卡顿
            if (_prevBufferStartTime == null || _bufferStartTime.getTime() - _prevBufferStartTime.getTime() > _oneBufferingThreshold) {
                videoResult.AddStickTimeSpan(0);
            }
        }
        _prevBufferStartTime = _bufferStartTime;

        //生成一个缓存计时器
        _bufferTimeRefreshTimer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                BufferTimeRefreshTimer_Tick();
            }
        };
        // A delay of 0 makes the first tick run at once, with a near-zero span.
        _bufferTimeRefreshTimer.schedule(task,0, _bufferTimeRefreshInterval);

    }

    private synchronized void BufferTimeRefreshTimer_Tick()
    {
        // When visibility is 0, the tick adds nothing and leaves the start point unchanged, so
        // that time is added on a later tick.
        if (_playLogic.getVisibility() == 0)
            return;

        _bufferEndTime = new Date();

        double timespan = _bufferEndTime.getTime() - _bufferStartTime.getTime();
        //更新缓冲的最新起点
        _bufferStartTime = _bufferEndTime;

        //刷新缓冲
        if (Math.abs(timespan) > _oneBufferingThreshold * 2)
        {
            TrackerLog.i("Buffer", "buffer增量重置为1000");
            timespan = _oneBufferingThreshold;
        }

        if (isLoading) {
            _playLogic.getVideoResult().loadingTime += timespan;
        }
        else
            _playLogic.getVideoResult().AddToLastStickTime(timespan / 1000);

    }

    @Override
    public void endHandle(String newState) {
        super.endHandle(newState);

        TrackerLog.i("Buffer", "缓存结束");

        // Final tick flushes the time since the last timer tick before the timer is cancelled.
        BufferTimeRefreshTimer_Tick();

        if (_bufferTimeRefreshTimer != null) {
            //释放缓冲计时器
            _bufferTimeRefreshTimer.cancel();
            _bufferTimeRefreshTimer = null;
        }
    }
}
