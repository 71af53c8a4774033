/*
 * Wraps another VodPlayer and forwards each playback call to it, while feeding the same call to a
 * statistics object, an optional reporter, ActionReporter and a PlayerMonitor. The constructor
 * runs in a fixed order: options are defaulted, init creates the statistics and registers with the
 * reporter, the monitor is built, and the options are passed on with this wrapper set as their
 * data source. setPlayListener puts a wrapper listener on the inner player, so each event gets the
 * current URL added, is reported, and only then reaches the app's listener. The static
 * instanceCount is shared by all instances; init raises it and release lowers it.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.player.report.api.ActionReporter;
import com.sankuai.meituan.player.report.api.PlayerReporter;
import com.sankuai.meituan.player.report.api.PlayerReporterProvider;
import com.sankuai.meituan.player.report.api.ReportConfig;
import com.sankuai.meituan.player.vodlibrary.flowrate.VodFlowRateManager;
import com.sankuai.meituan.player.vodlibrary.manager.PlayerMonitor;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;
import com.sankuai.meituan.video.persona.PersonaManager;

import java.util.HashMap;
import java.util.Map;

public class MTVodPlayer implements VodPlayer {

    /**
     * 同时存在的player个数
     */
    public static int instanceCount = 0;
    /**
     * application context
     */
    public Context appContext;
    /**
     * 视频play/pause状态等的监控
     */
    public final PlayerMonitor monitor;
    /**
     * 实际播放的播放器
     */
    public VodPlayer player;
    /**
     * app 传递的配置参数
     */
    public PlayerOptions playerConfig;
    /**
     * Keeps the listener the app last passed in; the inner player holds a wrapper around it, not
     * this object.
     */
    public IMTVodPlayListener playListener;
    public MTVodPlayerStatistic statistic;
    public PlayerReporter reportManager;

    /**
     * Starts as the literal text "null" until prepare or setDataSource stores a real URL; log
     * lines, EVT_URL and debug info all read it.
     */
    public String url = "null";
    /**
     * getDebugInfo reads only its "DEBUG_VIEW_MVQ" entry, and only when that entry is a String.
     */
    public Map<String, Object> debugExtras;
    /**
     * Stored by prepare and setDataSource so that resume can hand the same type to the monitor.
     */
    public MediaType currentPlayType;
    public MTVodPlayerView playerView;
    public final String playerTag;
    /**
     * Refreshed by each setPlayerOptions call; recordEventCost parses event costs only while this
     * is true.
     */
    public boolean syncDebug;

    public MTVodPlayer(@NonNull Context context, @NonNull VodPlayer player, String playerTag, PlayerOptions playerOption) {
        this.playerTag = playerTag;
        this.appContext = context.getApplicationContext();
        this.player = player;
        // The default is built before init runs, because init reads playerConfig to fill in a
        // missing video id.
        this.playerConfig = playerOption == null ? new PlayerOptions.PlayerOptionsBuilder().build() : playerOption;
        // init must run before setPlayerOptions, which reads syncDebug settings for this tag, and
        // before any call that touches statistic.
        init(context, playerTag);
        monitor = new PlayerMonitor(playerTag, this);
        setPlayerOptions(this.playerConfig);
        PersonaManager.getInstance().init(context);
    }

    public final void init(Context context, String playerTag) {
        statistic = new MTVodPlayerStatistic(appContext, this, playerTag);
        statistic.initialize();
        if (VodGlobalConfig.getInstance().isReportEnabled()) {
            reportManager = PlayerReporterProvider.getReporter();
            // If the provider has no reporter yet, it is initialised once and asked again; a
            // second null leaves reporting off for this instance.
            if (reportManager == null) {
                PlayerReporterProvider.init(context);
                reportManager = PlayerReporterProvider.getReporter();
            }
            // These are static ReportConfig values, so each new player overwrites them for every
            // player in the process.
            ReportConfig.useSyncDebugInfo = VodGlobalConfig.getInstance().isUseSyncDebugInfo();
            Log.d("MTREPORTCONFIG", "useSyncDebugInfo: " + ReportConfig.useSyncDebugInfo);
            ReportConfig.reportExtra = VodGlobalConfig.getInstance().getReportExtra();
        }
        if (reportManager != null) {
            // An empty video id is replaced with playerTag so the reporter has something to
            // identify this player by.
            if (playerConfig != null && TextUtils.isEmpty(playerConfig.getVideoId())) {
                playerConfig = playerConfig.toBuilder().setVideoId(playerTag).build();
            }
            reportManager.register(this, playerConfig);
        }
        // With two players alive, the next one is numbered 3; release lowers the counter again, so
        // numbers can repeat.
        final int instanceNo = ++instanceCount;
        statistic.updateInstanceInfo(context, instanceNo, playerTag);
    }

    public void startMonitor() {
        if (monitor != null)
            monitor.start();
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public Map<String, Object> getPlayInfo() {
        return player.getPlayInfo();
    }

    @Override
    public boolean isBuffering() {
        return player.isBuffering();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getPlayerType() {
        return player.getPlayerType();
    }

    @Override
    public int startPlayback(boolean isNonLinearLink, boolean usePlugin) {
        // The start request goes through internalStop, which first tells the statistics to stop
        // and then calls the inner player's startPlayback.
        return internalStop(isNonLinearLink, usePlugin);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int prepare(String url, @NonNull MediaType playType) {
        // The time is taken before any reporting, so the recorded request time includes the
        // reporting overhead.
        long startRequestMills = System.currentTimeMillis();
        // url and type are stored before reporting, because reportPlay, log and later event
        // bundles read these fields.
        this.url = url;
        this.currentPlayType = playType;

        reportPlay(url, playType, startRequestMills);
        if (monitor != null) {
            // true marks a prepare start here; setDataSource passes false.
            monitor.onStartPlay(true);
        }
        return player.prepare(url, playType);
    }

    /**
     * seek位置
     *
     * @param time 当前seek的时间
     */
    @Override
    public void seekTo(int time) {
        // Statistics and the reporter hear about the seek before the inner player moves.
        log("seek " + time);
        statistic.onSeek();
        if (reportManager != null) {
            reportManager.onSeek(this);
        }
        player.seekTo(time);
    }

    /**
     * 设置事件侦听器
     *
     * @param listener 事件侦听器
     */
    @Override
    public void setPlayListener(final IMTVodPlayListener listener) {
        this.playListener = listener;
        // The wrapper is replaced on every call, so only the most recent listener receives events.
        player.setPlayListener(new IMTVodPlayListener() {
            @Override
            public void onNetStatus(VodPlayer player, Bundle status) {
                if (listener != null) {
                    listener.onNetStatus(player, status);
                }
                statistic.onNetStatus(player, status);
            }

            @Override
            public void onPlayEvent(VodPlayer player, int event, Bundle param) {
                // Every event except 2005 is logged; 2005 is the only one left out.
                if (event != 2005) {
                    log("onPlayEvent " + event + " : " + param);
                }
                // A null bundle is replaced so EVT_URL can still be attached; the app listener
                // receives this same bundle.
                if (param == null) {
                    param = new Bundle();
                }
                param.putString("EVT_URL", url);
                reportPlayEvent(player, event, param);

                if (listener != null) {
                    listener.onPlayEvent(player, event, param);
                }
                // This runs after the app listener, so any change the listener makes to EVT_MSG is
                // what gets parsed.
                recordEventCost(event, param);
            }
        });
    }

    @Override
    public Map<String, Object> getDebugInfo() {
        // A fresh empty map is returned when there is no inner player, or when the inner player
        // has no debug info.
        if (player == null) {
            return new HashMap<>();
        }
        Map<String, Object> debuggInfo = player.getDebugInfo();
        if (debuggInfo == null) {
            return new HashMap<>();
        }
        // Keys are added straight into the map the inner player returned.
        if (debugExtras != null) {
            Object debugInfo = debugExtras.get("DEBUG_VIEW_MVQ");
            if (debugInfo instanceof String) {
                debuggInfo.put("DEBUG_INFO_MVQ", (String) debugInfo);
            }
        }
        int playType = player.getPlayerType();
        Map<String, Object> playInfo = statistic.getPlayInfo();
        // Types 1 and 4 copy only chosen String entries from the statistics (4 also copies
        // buffering); types 2 and 3 copy every play-info entry; any other type is marked UNKNOWN.
        switch (playType) {
            case 1:
                debuggInfo.put("DEBUG_INFO_PLAYERTYPE", "示例播放器");
                if (playInfo != null) {
                    Object firstScreennTime = playInfo.get("DEBUG_INFO_FIRST_SCREEN");
                    if (firstScreennTime instanceof String) {
                        debuggInfo.put("DEBUG_INFO_FIRST_SCREEN", firstScreennTime);
                    }
                    Object seekCost = playInfo.get("DEBUG_INFO_SEEK_COST");
                    if (seekCost instanceof String) {
                        debuggInfo.put("DEBUG_INFO_SEEK_COST", seekCost);
                    }
                }
                break;
            case 3:
                debuggInfo.put("DEBUG_INFO_PLAYERTYPE", "系统播放器");
                debuggInfo.putAll(playInfo);
                break;
            case 2:
                debuggInfo.put("DEBUG_INFO_PLAYERTYPE", "腾讯播放器");
                debuggInfo.putAll(playInfo);
                break;
            case 4:
                debuggInfo.put("DEBUG_INFO_PLAYERTYPE", "快手播放器");
                if (playInfo != null) {
                    Object firstScreennTime = playInfo.get("DEBUG_INFO_FIRST_SCREEN");
                    if (firstScreennTime instanceof String) {
                        debuggInfo.put("DEBUG_INFO_FIRST_SCREEN", firstScreennTime);
                    }
                    Object seekCost = playInfo.get("DEBUG_INFO_SEEK_COST");
                    if (seekCost instanceof String) {
                        debuggInfo.put("DEBUG_INFO_SEEK_COST", seekCost);
                    }
                    Object bufferCost = playInfo.get("DEBUG_INFO_BUFFERING");
                    if (bufferCost instanceof String) {
                        debuggInfo.put("DEBUG_INFO_BUFFERING", bufferCost);
                    }
                }
                break;
            default:
                debuggInfo.put("DEBUG_INFO_PLAYERTYPE", "UNKNOWN");
                break;

        }
        // The player id is the identity hash of the inner player in hex, so two wrappers around
        // one player show the same id.
        debuggInfo.put("DEBUG_INFO_PLAYER_ID", Integer.toHexString(System.identityHashCode(player)));
        debuggInfo.put("DEBUG_INFO_URL", this.url);
        debuggInfo.put("DEBUG_INFO_VIDEO_TYPE", "点播/httpmp4");
        if (statistic != null) {
            String cacheSize = statistic.getVideoCacheSize();
            debuggInfo.put("DEBUG_INFO_VIDEO_CACHE_SIZE_BYTE", cacheSize);
        }
        return debuggInfo;
    }

    @Override
    public void setPlayerView(MTVodPlayerView playerView) {
        log("setPlayerView");
        // The view is stored only after the inner player has accepted it.
        player.setPlayerView(playerView);
        this.playerView = playerView;
    }

    @Override
    public void setSpeed(int speedLevel) {
        log("setStartTime " + speedLevel);
        player.setSpeed(speedLevel);
    }

    /**
     * 设置缓冲控制器
     *
     * @param config 缓冲控制器
     */
    @Override
    public void setCacheConfig(CacheConfig config) {
        log("setConfig " + (config == null ? "null" : config.toString()));
        player.setCacheConfig(config);
    }

    @Override
    public int setDataSource(String url, MediaType type) {
        long startRequestMills = System.currentTimeMillis();
        this.url = url;
        this.currentPlayType = type;
        // Mirrors prepare, but reports a prepare request rather than a play request and tells the
        // monitor false.
        reportPrepare(url, type, startRequestMills);
        if (monitor != null) {
            monitor.onStartPlay(false);
        }
        return player.setDataSource(url, type);
    }

    @Override
    public void setPlayerOptions(PlayerOptions playerOptions) {
        // A copy of the options is built with this wrapper as the data source; the playerConfig
        // field is left as it was, so later reports still build from the constructor's options.
        playerOptions = playerOptions.toBuilder().setDataSource(this).build();
        player.setPlayerOptions(playerOptions);
        // Called from the constructor too, so syncDebug is always set once an instance exists.
        syncDebug = VodGlobalConfig.getInstance().isSyncDebugEnabled(playerTag);
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        // The pause is recorded in statistics, the reporter and ActionReporter before the inner
        // player pauses.
        log("pause");
        statistic.onPause();
        if (reportManager != null) {
            reportManager.onPause(this);
        }
        ActionReporter.report(this, "MTVOD_P_A_REQUEST_PAUSE");
        player.pause();
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void release() {
        log("release");
        // The counter is lowered before reportRelease, so the statistics record the remaining
        // count; with three players alive, releasing one records 2.
        instanceCount--;
        reportRelease();
        // The monitor is released and then stopped before the inner player itself is released.
        if (monitor != null) {
            monitor.release();
        }
        stopMonitor();
        player.release();
    }

    /**
     * 恢复播放
     */
    @Override
    public void resume() {
        long startRequestMills = System.currentTimeMillis();
        log("resume");
        // The request is reported before the inner player resumes; the monitor is told afterwards,
        // with the stored URL and type.
        reportResume(startRequestMills);
        player.resume();
        if (monitor != null) {
            monitor.onResume(url, currentPlayType);
        }
    }

    /**
     * 循环播放
     *
     * @param b 是否循环
     */
    @Override
    public void setMute(boolean b) {
        log("loop " + b);
        player.setMute(b);
    }

    @Override
    public void setRenderMode(int type) {
        log("setRenderMode " + type);
        player.setRenderMode(type);
    }

    public final void log(String msg) {
        // hashCode and the current URL are added so that lines from several players can be told
        // apart in the logcat and Logan output.
        msg = "MTVodPlayermsg: " + msg + "  hashCode" + hashCode() + url;
        Log.i("MTVodPlayer", msg);
        Logan.w(msg, 3);
    }

    /**
     * Sets the media type and prepare request on the statistics, then, if there is a reporter,
     * gives it options carrying the media type, the request time and the prepare event.
     */
    public final void reportPrepare(String url, MediaType mediaType, long start) {
        statistic.setMediaType(mediaType);
        statistic.onRequestPrepare(url);
        if (reportManager != null) {
            // When playerConfig is present, the options carry the new media type; without it,
            // default options are sent.
            PlayerOptions.PlayerOptionsBuilder optionsBuilder = playerConfig == null ? new PlayerOptions.PlayerOptionsBuilder() : playerConfig.toBuilder().setMediaType(mediaType);
            PlayerOptions playerOptions = optionsBuilder.build();
            reportManager.updateOptions(this, playerOptions);
            reportManager.recordTime(this, "MTVOD_P_A_REQUEST_PLAY_TIME", start);
            reportManager.onPrepare(this, url);
        }

        ActionReporter.report(this, "MTVOD_P_A_REQUEST_PREPARE");
    }

    /**
     * On the reporter, a resume counts as a play event, with its time recorded under its own
     * resume key.
     */
    public final void reportResume(long start) {
        statistic.onRequestResume();
        if (reportManager != null) {
            reportManager.recordTime(this, "MTVOD_P_A_REQUEST_RESUME_TIME", start);
            reportManager.onPlay(this, url);
        }
        ActionReporter.report(this, "MTVOD_P_A_REQUEST_RESUME");
    }

    /**
     * Same steps as reportPrepare, but it marks a play request and calls onPlay on the reporter;
     * both use the same request-time key.
     */
    public final void reportPlay(String url, MediaType mediaType, long start) {
        statistic.setMediaType(mediaType);
        statistic.onRequestPlay(url);
        if (reportManager != null) {
            PlayerOptions.PlayerOptionsBuilder optionsBuilder = playerConfig == null ? new PlayerOptions.PlayerOptionsBuilder() : playerConfig.toBuilder().setMediaType(mediaType);
            PlayerOptions playerOptions = optionsBuilder.build();
            reportManager.updateOptions(this, playerOptions);
            reportManager.recordTime(this, "MTVOD_P_A_REQUEST_PLAY_TIME", start);
            reportManager.onPlay(this, url);
        }
        ActionReporter.report(this, "MTVOD_P_A_REQUEST_PLAY");
    }

    public final void reportRelease() {
        // This reads instanceCount after release has already lowered it.
        statistic.updateInstanceInfo(appContext, instanceCount, playerTag);
        statistic.onStop();
        if (reportManager != null) {
            reportManager.onRelease(this);
        }
    }

    /**
     * Shortcut for prepare with VIDEO.
     */
    public int playVideo(String url) {
        return prepare(url, MediaType.VIDEO);
    }

    /**
     * 停止播放
     */
    public int stopPlay(boolean isNonLinearPage) {
        // Unlike startPlayback, this reports a stop action and stops the monitor before calling
        // internalStop with the plugin flag false.
        log("stopPlay");
        ActionReporter.report(this, "MTVOD_P_A_REQUEST_STOP");
        stopMonitor();
        return internalStop(isNonLinearPage, false);
    }

    public final void stopMonitor() {
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * Statistics are told the playback stopped, and then the inner player's startPlayback is
     * called with the same flags.
     */
    public final int internalStop(boolean isNonLinearPage, boolean useKsyPlayer) {
        log("internalStop");
        statistic.onStop();
        return player.startPlayback(isNonLinearPage, useKsyPlayer);
    }

    public final void recordEventCost(int event, Bundle param) {
        // Event 200040 must carry its cost as a number in EVT_MSG: "350" records 350, while a
        // missing or non-numeric message throws and is silently dropped.
        if (syncDebug && event == 200040) {
            try {
                String cost = param.getString("EVT_MSG");
                long costNum = Long.parseLong(cost);
                statistic.recordEventCost(event, costNum);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Statistics see the event first, then the reporter if there is one; the bundle already
     * carries EVT_URL.
     */
    public final void reportPlayEvent(VodPlayer player, int event, Bundle param) {
        statistic.onPlayEvent(player, event, param);
        if (reportManager != null) {
            reportManager.onPlayEvent(this, event, param);
        }
    }

    /**
     * Sends video info to the statistics, the reporter and the flow-rate manager, which is keyed
     * by playerTag and passed false.
     */
    public void onVideoInfo(VideoInfo videoInfo) {
        statistic.onVideoInfo(videoInfo);
        if (reportManager != null) {
            reportManager.onVideoInfo(this, videoInfo);
        }
        VodFlowRateManager.getInstance().updateVideoInfo(videoInfo, playerTag, false);
    }

    /**
     * Shortcut for setDataSource with VIDEO.
     */
    public int prepareVideo(String s) {
        return setDataSource(s, MediaType.VIDEO);
    }

    public void clearMonitor() {
        if (monitor != null)
            monitor.clear();
    }
}
