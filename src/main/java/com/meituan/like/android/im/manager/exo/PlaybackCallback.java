package com.meituan.like.android.im.manager.exo;

/**
 * duration is in milliseconds and meaningful only with event 0. Other events pass -1.
 */
public interface PlaybackCallback {
    /*
    * 0 播放中
    * 1 暂停中
    * 2 停止
    * 3 播放错误
    * */
    void onPlaybackEvent(int event, long duration, String uniqueId);
}
