/*
 * Plays one audio stream at a time from a URL through a single shared ExoPlayer that reads through
 * a disk cache, and reports state changes to one PlaybackCallback keyed by the caller's uniqueId.
 * play() stops the previous item, builds the player and cache on first use, and attaches a new
 * PlayerEventListener bound to the new id. That listener moves to the main thread and compares its
 * captured id with the current uniqueId to tell stale events from live ones. Pausing goes through
 * reportAndPause, which sends a listened-fraction statistic for an item that was playing.
 */
package com.meituan.like.android.im.manager.exo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;

import java.io.File;

public class ExoPlayerManager {

    /**
     * Stays null until the first play with a non-empty URL, so every method that touches it checks
     * for null first.
     */
    public SimpleExoPlayer player;
    public CacheDataSourceFactory cacheDataSource;
    public boolean initialized = false;
    public boolean playing = false;

    public PlaybackCallback callback;
    /**
     * Id of the item the player is bound to; empty means none. play sets it before the URL is
     * checked, and clearUniqueId empties it after completion or error.
     */
    public String uniqueId = "";
    public String reportTitle = "";
    public long reportId;
    /**
     * Only the listener for the latest play stays attached; play removes the previous one before
     * adding its own.
     */
    public PlayerEventListener playerListener;

    public boolean isCurrent(String uniqueId) {
        return this.uniqueId.equals(uniqueId);
    }

    /**
     * True only while the given id is current and playing was last set by a READY-and-playing
     * event or by resume.
     */
    public boolean isPlaying(String id) {
        return uniqueId.equals(id) && playing;
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public static volatile ExoPlayerManager instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ExoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (ExoPlayerManager.class) {
                if (instance == null) {
                    instance = new ExoPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * After this the callback is null, so later player events reach no one until setCallback is
     * called again.
     */
    public void release() {
        reportAndPause();
        callback = null;
    }

    /**
     * Any id other than the current one gets 0, so progress shown for a stale item reads as the
     * start.
     */
    public long getPlaybackPosition(String uniqueId) {
        if (player != null && this.uniqueId.equals(uniqueId)) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Only the first call does any work; later calls return early even with another Context, so
     * the cache stays under the first context's cache directory.
     */
    public void initPlayer(Context context) {
        if (initialized) return;
        initialized = true;

        // 创建播放器实例
        player = ExoPlayerFactory.newSimpleInstance(context);

        // 创建一个缓存目录和缓存评估器
        File cacheDir = new File(context.getCacheDir(), "exoplayer");
        // 300 * 1024 * 1024 = 314,572,800 bytes; least recently used entries are evicted past that
        // size.
        LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(300 * 1024 * 1024); // 最大缓存空间为 300 MB
        SimpleCache simpleCache = new SimpleCache(cacheDir, cacheEvictor);

        // 创建DataSource实例
        DefaultDataSourceFactory upstreamDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), null);
        cacheDataSource = new CacheDataSourceFactory(simpleCache, upstreamDataSourceFactory);
    }

    /**
     * Example: position 30,000 ms of a 120,000 ms track gives ratio 0.25, reported with duration
     * 120,000; a zero duration reports ratio 0 instead of dividing.
     */
    public void reportAndPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            if (playing) {
                long duration = player.getDuration();
                Activity activity = AppLifecycle.getInstance().getTopActivity();
                float ratio = duration == 0 ? 0 : (float) player.getCurrentPosition() / (float) player.getDuration();
                AgentStatisticsReporter.reportMusicPlayDuration(activity, reportTitle, reportId, ratio, duration);
            }
            playing = false;
        }
    }

    /**
     * reset runs before uniqueId changes, so pending events from the old listener see a different
     * id and report only event 2 (stopped) for their own id.
     */
    public void play(Context context, final String videoUrl, String newUniqueID) {
        reset();
        uniqueId = newUniqueID;
        PlaybackCallback callback = ExoPlayerManager.this.callback;
        // An empty URL reports event 3 (error) for the new id without creating the player.
        if (TextUtils.isEmpty(videoUrl)) {
            if (callback != null) {
                callback.onPlaybackEvent(3, -1, uniqueId);
            }
            return;
        }

        LogUtil.logDebug("newUniqueID: " + newUniqueID);
        initPlayer(context);

        // 创建视频资源的URI
        Uri videoUri = Uri.parse(videoUrl);

        if (playerListener != null) player.removeListener(playerListener);
        playerListener = new PlayerEventListener(videoUri, newUniqueID);
        player.addListener(playerListener);

        // 创建ExtractorMediaSource实例，用于音频资源
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(cacheDataSource);
        MediaSource audioSource = mediaSourceFactory.createMediaSource(videoUri);

        // 设置音频源
        player.prepare(audioSource);

        // 开始播放
        player.setPlayWhenReady(true);
    }

    public final void reset() {
        playing = false;
        seekTo(0);
        reportAndPause();
    }

    /**
     * Unbinding first makes isCurrent and isPlaying false for every non-empty id.
     */
    public final void clearUniqueId() {
        uniqueId = "";
        reset();
    }

    /**
     * Sets playing at once instead of waiting for the state callback; does nothing before the
     * first play.
     */
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
            playing = true;
        }
    }

    public void seekTo(long position){
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void setReportInfo(String title, long id) {
        this.reportTitle = title;
        this.reportId = id;
    }

    /**
     * Carries the uri and id captured at play time, so each event can be matched against the
     * manager's current uniqueId after it is posted.
     */
    public class PlayerEventListener implements Player.EventListener {
        private final Uri uri;
        private final String oldUniqueID;

        public PlayerEventListener(Uri uri, String oldUniqueID) {
            this.uri = uri;
            this.oldUniqueID = oldUniqueID;
        }

        @Override
        public void onPlayerError(final ExoPlaybackException error) {
            // The error goes out as event 3 for this listener's id, then the manager unbinds and
            // rewinds; the post keeps callback and state changes on the main thread.
            UIHandlerUtils.getMainHandler().post(() -> {
                PlaybackCallback callback = ExoPlayerManager.this.callback;
                if (callback != null) {
                    callback.onPlaybackEvent(3, -1, oldUniqueID);
                }
                clearUniqueId();
                LogUtil.reportLoganWithTag("ExoPlayerManager",
                        "ExoPlayerManager 播放错误：" + error.toString() + " uniqueIDParam：" + oldUniqueID);
            });
        }

        @Override
        public void onPlayerStateChanged(boolean playbackReady, final int playbackState) {
            UIHandlerUtils.getMainHandler().post(() -> {
                PlaybackCallback callback = ExoPlayerManager.this.callback;
                // Stale event from a replaced item: only event 2 is sent for its own id, and the
                // shared state is left alone.
                if (!oldUniqueID.equals(uniqueId)) {
                    LogUtil.logDebug("oldUniqueID: " + oldUniqueID + " uniqueID: " + uniqueId);
                    if (callback != null) {
                        callback.onPlaybackEvent(2, -1, oldUniqueID);
                    }
                    return;
                }

                // READY while playWhenReady is true means playing (event 0 with the duration in
                // ms); READY while paused is event 1.
                if (playbackState == Player.STATE_READY) {
                    if (playbackReady) {
                        playing = true;
                        long duration = player.getDuration();
                        LogUtil.logDebug("当前的开始：" + oldUniqueID);
                        if (callback != null) {
                            callback.onPlaybackEvent(0, duration, oldUniqueID);
                        }
                    } else {
                        playing = false;
                        LogUtil.logDebug("暂停或者准备状态中：" + oldUniqueID);
                        if (callback != null) {
                            callback.onPlaybackEvent(1, -1, oldUniqueID);
                        }
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    // Completion sends event 2, then clearUniqueId so the finished item is no
                    // longer current.
                    LogUtil.reportLoganWithTag("ExoPlayerManager", "ExoPlayerManager 播放完成：" + uri);
                    if (callback != null) {
                        callback.onPlaybackEvent(2, -1, oldUniqueID);
                    }
                    clearUniqueId();
                } else {
                    // Any other state, such as buffering or idle, counts as paused (event 1) and
                    // clears playing.
                    playing = false;
                    LogUtil.logDebug("暂停或者准备状态中：" + oldUniqueID);
                    if (callback != null) {
                        callback.onPlaybackEvent(1, -1, oldUniqueID);
                    }
                }
            });
        }
    }
}
