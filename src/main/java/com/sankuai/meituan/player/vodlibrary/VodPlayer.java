package com.sankuai.meituan.player.vodlibrary;

import androidx.annotation.NonNull;

import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.Map;

/**
 * Common playback contract. Events and network status arrive through the IMTVodPlayListener passed
 * to setPlayListener.
 */
public interface VodPlayer {

    /**
     * 设置播放器渲染的View
     *
     * @param videoView MTVodPlayerView
     */
    void setPlayerView(MTVodPlayerView videoView);

    /**
     * 设置视频渲染模式
     *
     * @param renderMode 渲染模式
     */
    void setRenderMode(int renderMode);

    /**
     * 播放器目前的播放状态
     *
     * @return 是否在播放视频
     */
    boolean isPlaying();

    /**
     * 设置缓存配置
     */
    void setCacheConfig(CacheConfig setCacheConfig);

    /**
     * mediaType must not be null here, while setDataSource has no such annotation.
     */
    int prepare(String playUrl, @NonNull MediaType mediaType);

    int setDataSource(String playUrl, MediaType mediaType);

    void setPlayerOptions(PlayerOptions playerOptions);

    /**
     * 播放直播流或点播文件
     *
     * @param repeatPlay 是否重播
     */
    int startPlayback(boolean repeatPlay, boolean seek);

    /**
     * 开始播放
     */
    void resume();

    /**
     * 暂停播放
     */
    void pause();


    /**
     * 释放播放器
     */
    void release();

    /**
     * 获取当前视频 总时长
     */
    int getDuration();

    /**
     * 获取当前视频的 时间刻度
     */
    int getCurrentPosition();

    /**
     * 播放器seek功能
     *
     * @param position 进度
     */
    void seekTo(int position);

    /**
     * 播放器 设置音量
     *
     * @param volume 音量刻度
     */
    void setVolume(float volume);

    void setMute(boolean isMute);

    /**
     * 播放器 当前播放是不是处于buffering状态
     *
     * @return true or false
     */
    boolean isBuffering();

    int getPlayerType();

    Map<String, Object> getPlayInfo();

    Map<String, Object> getDebugInfo();

    void setPlayListener(IMTVodPlayListener playListener);

    void setSpeed(int speed);
}
