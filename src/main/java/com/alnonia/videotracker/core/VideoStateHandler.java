/*
 * Defines the base handler for one video playback state and a factory that picks a subclass from a
 * state string. The handler holds the PlayLogic passed at construction, and two flags track
 * whether beginHandle and then endHandle have run. Each handler expects beginHandle once, then
 * endHandle once. A broken order is only logged, never thrown.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.debug.TrackerLog;

class VideoStateHandler {
    protected PlayLogic _playLogic;

    /**
     * 该状态是否已被调用BeginHandle
     */
    protected Boolean _isBeginCalled = false;

    /**
     * 该状态是否已被调用EndHandle
     */
    protected Boolean _isEndCalled = false;

    /**
     * 初始化类的新实例。
     *
     * @param playLogic
     */
    public VideoStateHandler(PlayLogic playLogic) {
        _playLogic = playLogic;
    }

    /**
     * 该方法在进入某一状态时调用，用来进行一些初（重）始化工作。
     *
     * @param virtualPresentState
     */
    public void beginHandle(String virtualPresentState) {
        // A repeated call only logs; execution continues and the flag stays true.
        if (_isBeginCalled) {
            TrackerLog.e("Error", "BeginHandle can only be called once.");
        }

        _isBeginCalled = true;
    }

    /**
     * 该方法在离开某一状态时调用，有必要在此进行全部结果的计算依次性地传递到播放逻辑对象。
     *
     * @param virtualPresentState
     */
    public void endHandle(String virtualPresentState) {
        // Both checks only log, so endHandle still marks itself ended even when beginHandle never
        // ran or it already ended.
        if (!_isBeginCalled) {
            TrackerLog.e("Error", "EndHandle can only be called after BeginHandle is called.");
        }

        if (_isEndCalled) {
            TrackerLog.e("Error", "EndHandle can only be called once.");
        }

        _isEndCalled = true;
    }

    public static VideoStateHandler getInstance(PlayLogic playLogic, String presentState) {
        VideoStateHandler videoStateHandler = null;
        // Comparing from the literal side means a null presentState matches no branch and yields
        // an InitialVideoStateHandler, as any unknown string does.
        if ("buffering".equals(presentState)) {
            videoStateHandler = new BufferingVideoStateHandler(playLogic);

        } else if ("error_end".equals(presentState)) {
            // "error_end" produces the same handler type as "paused".
            videoStateHandler = new PausedVideoStateHandler(playLogic);

        } else if ("preparing".equals(presentState)) {
            videoStateHandler = new PreparingVideoStateHandler(playLogic);

        } else if ("paused".equals(presentState)) {
            videoStateHandler = new PausedVideoStateHandler(playLogic);

        } else if ("playing".equals(presentState)) {
            videoStateHandler = new PlayingVideoStateHandler(playLogic);

        } else if ("seeking".equals(presentState)) {
            videoStateHandler = new SeekingVideoStateHandler(playLogic);

        } else if ("stopped".equals(presentState)) {
            videoStateHandler = new StoppedVideoStateHandler(playLogic);

        } else {
            videoStateHandler = new InitialVideoStateHandler(playLogic);
        }
        return videoStateHandler;
    }

}
