/*
 * Adapts an IKSMediaPlayer to the VodPlayer interface. Callers first store settings (options,
 * view, volume, loop, rate, start time), then call prepare for a paused, silent preload or
 * startVodPlay/resume to play. Both paths reach internalCreatePlayer, which builds the engine once
 * and attaches its callbacks. setPlayerListeners turns engine events, errors and size changes into
 * numbered events, sent to the IMTVodPlayListener through sendPlayEvent and the static helpers.
 * Surfaces come from a TextureView or a 1x1 placeholder and reach the engine through applySurface.
 * Stopping and release detach the surface, release the engine and clear per-session flags in
 * resetState; subclasses supply reconnect and refreshPlayListener.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerBuilder;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerConstants;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerVideoContext;
import com.kwai.video.ksmediaplayerkit.config.PlayBufferConfig;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadInfo;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;
import com.sankuai.meituan.mtlive.core.LiveDebugSettings;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.mtplayer.streamlake.view.ScaleTextureView;
import com.sankuai.meituan.player.report.api.PlayerReportFactory;
import com.sankuai.meituan.player.report.api.PlayerTimeReporter;
import com.sankuai.meituan.player.report.api.ReportEventLogger;
import com.sankuai.meituan.player.vodlibrary.CacheConfig;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MediaType;
import com.sankuai.meituan.player.vodlibrary.PlaybackMonitor;
import com.sankuai.meituan.player.vodlibrary.PlayerConfig;
import com.sankuai.meituan.player.vodlibrary.PlayerOptions;
import com.sankuai.meituan.player.vodlibrary.VodGlobalConfig;
import com.sankuai.meituan.player.vodlibrary.VodPlayer;
import com.sankuai.meituan.player.vodlibrary.manager.PlayerReuseManager;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings such as url, volume, loop, mute, rate and start time are kept in fields even while
 * player is null, so internalCreatePlayer can apply them to each newly built engine. Callbacks,
 * callers and main-thread posts read and write the volatile fields.
 */
public abstract class BasePlayerProxy implements VodPlayer {
    /**
     * Receives every event this class sends. The same listener is handed to playbackMonitor in
     * setPlayListener.
     */
    public IMTVodPlayListener listener;
    /**
     * Started by startInternal with netStatusListener, which calls refreshPlayListener on each
     * status callback; paused, resumed, stopped and released together with playback.
     */
    public NetStatusManager netStatusManager;
    /**
     * Gets engine errors first in onError and reports back through reconnectCallback. It only
     * learns of a prepared engine when auto reconnect is enabled globally.
     */
    public ReconnectManager reconnectManager;
    public PlaybackMonitor playbackMonitor;
    /**
     * Despite the name, startVolumeMonitor and updateVolumeMonitor call unregister on it, and
     * stopVolumeMonitor calls register.
     */
    public PlayerLifecycleBinder volumeMonitor;
    /**
     * Data source taken from the PlayerOptions in setPlayerOptions. Every ReportEventLogger and
     * recordTime call is keyed by it, and it starts its monitor on each first frame.
     */
    public MTVodPlayer reportSession;
    public PlayerTimeReporter reportApi;

    /**
     * Options from setPlayerOptions; isReadyForFrame reads its report flag, and it stays null
     * until options are given.
     */
    public PlayerOptions vodConfig;
    /**
     * Set by prepare and startVodPlay. Event 10002 counts as a first frame only when this is
     * MediaType.AUDIO.
     */
    public MediaType streamType;

    public String pageName;
    public Context context;

    public String url;
    /**
     * Negative means no volume was set. internalCreatePlayer then skips setVolume, and setMute
     * plays at 1 instead. For example, -1 with mute off gives setVolume(1, 1).
     */
    public float volume = -1.0F;
    public boolean loop = false;
    public boolean mute = false;
    public volatile float playbackRate = 1.0F;
    /**
     * Milliseconds are not checked here; the value goes to seekAtStart only when above zero, and
     * only when a new engine is built.
     */
    public int startTime;
    /**
     * With surface reuse on, this lets 2013 be sent only on the first PREPARED state. It stays
     * true until resetState clears it.
     */
    public boolean reconnecting;

    /**
     * Bound to the main looper so runOnMainThread can post view work from callback threads.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startVodPlay and resumeInternal, cleared by resetState. reportFirstFrameIfReady and
     * the seek-complete branch need it.
     */
    public volatile boolean started;
    /**
     * Set true by prepare and pause, false by startInternal. While true, a PREPARED engine is not
     * auto-started, a first frame re-pauses the engine, and volume changes are stored but not
     * applied.
     */
    public volatile boolean paused;
    /**
     * 0 and 1 map to texture scaling modes 1 and 2. Other values are stored and reported in event
     * 20091 but change no scaling.
     */
    public int renderMode;
    public boolean buffering;
    public boolean seeking;
    /**
     * Measured TextureView size, filled by updateViewSize now or after the next layout.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Last size reported by the engine, reapplied to a new TextureView in setPlayerView when both
     * are positive.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Despite the names, these hold the sample aspect ratio numerator and denominator from
     * onVideoSizeChanged, not a display size.
     */
    public int displayWidth;
    public int displayHeight;
    /**
     * Passed to setForceDecodeType only when positive; zero or less leaves the engine default.
     */
    public int decoderType;
    /**
     * Set on every engine error, cleared when buffering starts. It decides whether a first frame
     * during buffering or seeking also sends 2014.
     */
    public boolean hasError;
    /**
     * Set by the looping-end event 10101 and consumed by event 10003 or 10004, which then sends
     * 2004 again for the new loop.
     */
    public volatile boolean reachedEnd;
    /**
     * Read once in the constructor from PlayerReuseManager. It changes how resetState treats an
     * explicit stop and how often 2013 is sent.
     */
    public boolean reuseSurface;
    /**
     * Also set by onFirstFrameRendered. reportFirstFrameIfReady sends nothing until this and
     * started are both true.
     */
    public volatile boolean videoReady;  // 画面渲染首帧标志
    /**
     * Guarantees 2003 is sent at most once between two resetState calls.
     */
    public volatile boolean firstFramePending = true;
    /**
     * Makes onFirstFrameRendered send 3011 and the timing event only once per session, even if
     * several first-frame callbacks arrive.
     */
    public boolean firstFrameReported;

    // ks引擎回调错误信息
    public String lastError = "";

    /**
     * Computed in setPlayerOptions from a global flag and the cache setting. Both placeholder
     * methods return at once when it is false.
     */
    public boolean usePlaceholderSurface;  // 开启占位Surface
    /**
     * Backs the 1x1 surface created before any view exists. Non-null means the surface field may
     * still be that placeholder surface.
     */
    public volatile SurfaceTexture placeholderTexture;
    /**
     * Parent view. Only a different instance triggers a new TextureView; see updateViewChanged.
     */
    public MTVodPlayerView playerView;
    public ScaleTextureView textureView;
    /**
     * True when the last setPlayerView call got a different view than before. It stops
     * onSurfaceTextureAvailable from reusing the old SurfaceTexture.
     */
    public boolean viewChanged;
    /**
     * Kept after the TextureView reports it destroyed, so a later TextureView in the same parent
     * can take it back with reuseSurfaceTexture.
     */
    public volatile SurfaceTexture surfaceTexture;
    /**
     * Whichever surface the engine should draw into, placeholder or real. applySurface hands it
     * over, including null.
     */
    public volatile Surface surface;
    /**
     * Defaults to true; setCacheConfig can change it, and it takes effect on the next
     * applyDisplayOpaque run.
     */
    public boolean displayOpaque = true;
    /**
     * Null until internalCreatePlayer and again after resetState. Most methods copy it to a local
     * first, so the null check and the calls use the same instance.
     */
    public volatile IKSMediaPlayer player;
    public StreamLakeVodPlayer owner;
    /**
     * Last extra value of engine event 10103. resumeInternal checks it for the error state, and
     * getDebugInfo names it.
     */
    public volatile int playerState;
    /**
     * Set to true by setPlayerOptions from a per-page global flag and never cleared there. It
     * makes 3011 go out before 2004/2003.
     */
    public boolean preferEarlyFirstFrame;

    /**
     * Field initializers, including reconnectCallback and netStatusListener, run before this body,
     * so the ReconnectManager gets a non-null callback. Only the view-independent context is
     * stored; the volume monitor gets the context as passed.
     */
    public BasePlayerProxy(Context context, String pageName, StreamLakeVodPlayer owner) {
        this.pageName = pageName;
        this.context = context.getApplicationContext();
        this.owner = owner;
        netStatusManager = new NetStatusManager();
        playbackMonitor = new PlaybackMonitor(this);
        reconnectManager = new ReconnectManager(reconnectCallback);
        volumeMonitor = new PlayerLifecycleBinder(context);
        reportApi = PlayerReportFactory.getReporter();
        reuseSurface = PlayerReuseManager.getInstance().isReuseEnabled();
    }

    /**
     * Stops reconnect and playback monitoring before the engine is stopped or released, so neither
     * reacts to a player that is going away.
     */
    public final void stopMonitors() {
        if (reconnectManager != null) {
            reconnectManager.stop();
        }
        if (playbackMonitor != null) {
            playbackMonitor.stop();
        }
    }

    /**
     * Gives the engine a 1x1 target before any TextureView exists, so it can prepare and decode
     * without a real view. It does nothing if a surface already exists. applySurface does nothing
     * while player is null, and internalCreatePlayer does not call it, so a placeholder made
     * earlier reaches a later engine only through prepare, startInternal or a surface callback.
     * Failures are only logged.
     */
    public final void createPlaceholderSurface() {
        if (!usePlaceholderSurface) {
            return;
        }
        try {
            if (surface == null) {
                Log.i("BasePlayerProxy", "createPlaceholderSurface: 开启 surface" + "占位");
                placeholderTexture = new SurfaceTexture(0);
                placeholderTexture.setDefaultBufferSize(1, 1);
                surface = new Surface(placeholderTexture);
                applySurface();
            }
        } catch (Exception e) {
            Log.i("BasePlayerProxy", "createPlaceholderSurface: " + e.getMessage());
        }
    }

    /**
     * On the main thread the runnable runs before this returns; elsewhere it only runs later, so
     * callers cannot count on its effect right after the call.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void setPlayListener(IMTVodPlayListener listener) {
        this.listener = listener;
        playbackMonitor.setListener(listener);
    }

    /**
     * Returns null with no engine; otherwise copies seven values from one debug snapshot into a
     * new Bundle on each call.
     */
    public Bundle getStatsBundle() {
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            return null;
        }
        KSMediaPlayerDebugInfo debugInfo = localPlayer.getDebugInfo();

        Bundle bundle = new Bundle();
        bundle.putString("SERVER_IP", debugInfo.ip); // 服务器IP
        bundle.putFloat("VIDEO_FPS", debugInfo.videoDecodeFps);
        bundle.putInt("VIDEO_WIDTH", debugInfo.width);
        bundle.putInt("VIDEO_HEIGHT", debugInfo.height);
        bundle.putFloat("NET_SPEED", debugInfo.mDownloadSpeed);
        bundle.putFloat("VIDEO_BITRATE", debugInfo.videoBitrate);
        bundle.putFloat("AUDIO_BITRATE", debugInfo.audioBitrate);
        return bundle;
    }

    /**
     * Turns raw engine callbacks into the listener's event numbers and the state flags shared with
     * the other methods. It is called once per engine, right after the engine is built.
     */
    public final void setPlayerListeners(IKSMediaPlayer player) {
        if (player == null) return;
        player.setOnEventListener(new IKSMediaPlayer.OnEventListener() {
            @Override
            public void onEvent(final int what, final int extra) {
                logAndUpload("BasePlayerProxy", "setOnEventListener onEvent what = " + what + "  extra = " + extra);
                ReportEventLogger.logWithParams(reportSession, "MTVOD_P_A_RECEIVE_EVENT", new HashMap<String, Object>() {{
                    put("event", what);
                    put("reason", extra);
                }});
                // 10002 只在音频流时按首帧处理
                if (what == 3 || (what == 10002 && getStreamType(BasePlayerProxy.this) == MediaType.AUDIO)) {
                    videoReady = true;
                    if (paused) {
                        try {
                            player.pause();
                        } catch (Exception ignore) {
                        }
                    }
                    if (hasError && (buffering || seeking)) {
                        notifyEventOf(BasePlayerProxy.this, 2014, "播放器缓冲结束");
                    }
                    handleFirstFrame(BasePlayerProxy.this);
                } else if (what == 701) {
                    setBuffering(BasePlayerProxy.this, true);
                    setErrorOccurred(BasePlayerProxy.this, false);
                    notifyEventOf(BasePlayerProxy.this, 2007, "播放器开始缓冲");
                } else if (what == 10103) {
                    playerState = extra;
                    // prepare sets paused, so a preloaded engine stays prepared until
                    // startInternal; a normal start has paused false and plays here.
                    if (extra == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED) {
                        if (!paused) {
                            logInfo("BasePlayerProxy", "onPrepared: autoStart");
                            if (reportApi != null) {
                                reportApi.recordTime(reportSession, "MTVOD_P_A_REQUEST_PLAY_KS_TIME", System.currentTimeMillis());
                            }
                            player.start();
                        }

                        if (VodGlobalConfig.getInstance().isAutoReconnectEnabled()) {
                            reconnectManager.onPrepared();
                        }

                        // With surface reuse, reconnecting lets only the first PREPARED send 2013.
                        // For example, after a reconnect the second PREPARED is silent until
                        // resetState clears the flag. Without reuse, every PREPARED sends 2013.
                        if (isSurfaceReusable(BasePlayerProxy.this)) {
                            if (!isReconnecting(BasePlayerProxy.this)) {
                                setReconnecting(BasePlayerProxy.this, true);
                                notifyEventOf(BasePlayerProxy.this, 2013, "流信息解析成功");
                            }
                        } else {
                            notifyEventOf(BasePlayerProxy.this, 2013, "流信息解析成功");
                        }
                    } else if (extra == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING) {
                        triggerFirstFrameCheck(BasePlayerProxy.this);
                    } else if (extra == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED) {
                        notifyEventOf(BasePlayerProxy.this, 2006, "正常播放完毕");
                    } else if (extra == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED) {
                        notifyEventOf(BasePlayerProxy.this, 3001, "播放器暂停");
                    }
                } else if (what == 10100) {
                    setSeeking(BasePlayerProxy.this, false);
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("EVT_MSG", "onSeekComplete");
                        listener.onPlayEvent(owner, 2019, bundle);
                    }
                } else if (what == 10200) {
                    if (VodGlobalConfig.getInstance().isDecodeFirstFrameEnabled() && canReportFirstFrame(BasePlayerProxy.this)) {
                        logAndUpload("BasePlayerProxy", "onFirstFrameRendering from video_dec");
                        handleFirstFrame(BasePlayerProxy.this);
                    }
                } else if (what == 10114) {
                    notifyEventOf(BasePlayerProxy.this, 10001, String.valueOf(extra));
                } else if (what == 702) {
                    setBuffering(BasePlayerProxy.this, false);
                    notifyEventOf(BasePlayerProxy.this, 2014, "播放器缓冲结束");
                } else if (what == 10101) {
                    if (isLooping()) {
                        reachedEnd = true;
                        notifyEventOf(BasePlayerProxy.this, 6001, "播放到结尾");
                    }
                } else if (what == 10003 || what == 10004) {
                    setSeeking(BasePlayerProxy.this, false);
                    if (reachedEnd) {
                        reachedEnd = false;
                        if (started && !paused) {
                            notifyEventOf(BasePlayerProxy.this, 2004, "播放器开始播放");
                        }
                    }
                }
            }
        });
        // Every error sets hasError. If reconnectManager takes it, or the message is null, nothing
        // more happens. Otherwise the error number itself becomes the event id; for example what
        // 5, extra 7, message x gives lastError "5,7,x" and event 5 with "what_extra = 5_7x".
        player.setOnErrorListener(new IKSMediaPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String errorMsg) {
                ReportEventLogger.logWithParams(reportSession, "MTVOD_P_A_RECEIVE_EVENT", new HashMap<String, Object>() {{
                    put("error", what);
                    put("event", extra);
                    put("reason", errorMsg);
                }});
                setErrorOccurred(BasePlayerProxy.this, true);
                if (reconnectManager.handleError(what, extra) || errorMsg == null) {
                    return;
                }
                logAndUpload("BasePlayerProxy","setOnErrorListener onError what = " + what + " extra = " + extra + "  errorMsg = " + errorMsg);
                lastError = what + "," + extra + "," + errorMsg;
                notifyEventOf(BasePlayerProxy.this, what, "what_extra = " + what + "_" + extra + errorMsg);
            }
        });
        // Sizes are stored even with no view yet, so setPlayerView can apply them later. Event
        // 2009 carries the size as "WxH" and as two ints.
        player.setVideoSizeChangedListener(new IKSMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
                videoWidth = width;
                videoHeight = height;
                displayWidth = sar_num;
                displayHeight = sar_den;

                if (textureView != null) {
                    textureView.setVideoSize(width, height);
                    textureView.setVideoSampleAspectRatio(displayWidth, displayHeight);
                }
                if (listener != null) {
                    Bundle params = new Bundle();
                    params.putString("EVT_MSG", width + "x" + height);
                    params.putInt("EVT_PARAM1", videoWidth);
                    params.putInt("EVT_PARAM2", videoHeight);
                    listener.onPlayEvent(owner, 2009, params);
                }
            }
        });
        // Only the finished download is used: it is mapped with the current stream type and passed
        // to the report session.
        player.setOnDownloadListener(new KSMediaPlayerDownloadListener() {
            @Override
            public void onMediaPlayerDownloadProgress(KSMediaPlayerDownloadInfo info) {

            }

            @Override
            public void onMediaPlayerDownloadFinish(KSMediaPlayerDownloadInfo info) {
                if (reportSession != null && info != null) {
                    reportSession.onVideoInfo(DownloadInfoMapper.map(info, streamType));
                }
            }
        });
    }

    /**
     * The video id is left empty, and the click time is when this runs, not when the user acted.
     */
    public final void attachVideoContext(IKSMediaPlayer player) {
        if (player == null) return;
        KSMediaPlayerVideoContext videoContext = new KSMediaPlayerVideoContext();
        videoContext.mVideoId = "";
        videoContext.mClickTime = System.currentTimeMillis();
        videoContext.mPageName = pageName;
        player.setVideoContext(videoContext);
    }

    /**
     * Builds the engine only when none exists; otherwise it just reapplies the stored settings.
     * The engine is stored before listeners are attached so their callbacks and helpers see it.
     * Ends with volume, loop, mute and rate, and setMute runs after setVolume so mute wins.
     */
    public final void internalCreatePlayer(String path) {
        logInfo("BasePlayerProxy","internalCreatePlayer: ");
        applyDisplayOpaque();
        if (player == null) {
            KSMediaPlayerBuilder builder = new KSMediaPlayerBuilder(context);
            builder.setDataSource(path);
            builder.setStartPlayType(0);
            builder.setEnableFirstFrameForceRender(true);
            if (decoderType > 0) {
                builder.setForceDecodeType(decoderType);
                logAndUpload("BasePlayerProxy", "ksplayer set decodermode " + decoderType);
            }
            if (startTime > 0) {
                builder.seekAtStart(startTime);
            }
            if (VodGlobalConfig.getInstance().isMaxBufferEnabled(pageName)) {
                int bufferMS = PlayerConfig.getMaxBufferDurationMs();
                PlayBufferConfig bufferConfig = new PlayBufferConfig();
                // Both bounds are exclusive. For example, 15000 ms stays 15000, while 5 or 1000000
                // falls back to 20000 ms.
                if (bufferMS > 10 && bufferMS < 1000000) {
                    bufferConfig.maxBufferDurationMs = bufferMS;
                } else {
                    bufferConfig.maxBufferDurationMs = 20 * 1000;
                }
                builder.setPlayBufferConfig(bufferConfig);
            }

            if (VodGlobalConfig.getInstance().isBufferConfigJsonEnabled()) {
                String bufferConfigJson = PlayerConfig.getBufferConfigJson();
                // Skips a null, empty or whitespace-only string before parsing.
                if (!TextUtils.isEmpty(bufferConfigJson) && !TextUtils.isEmpty(bufferConfigJson.trim())) {
                    try {
                        // Expects an object of objects, each inner map copied key by key. A
                        // top-level value that is not an object leaves jsonObject2 null, the loop
                        // throws, and the catch logs and sets no map at all.
                        Map<String, Map<String, Object>> config = new HashMap<>();
                        JSONObject jsonObject = new JSONObject(bufferConfigJson);
                        Iterator<String> iter1 = jsonObject.keys();
                        while (iter1.hasNext()) {
                            String key1 = String.valueOf(iter1.next());
                            JSONObject jsonObject2 = jsonObject.optJSONObject(key1);

                            Map<String, Object> innerConfig = new HashMap<>();
                            Iterator<String> iter2 = jsonObject2.keys();
                            while (iter2.hasNext()) {
                                String key2 = String.valueOf(iter2.next());
                                innerConfig.put(key2, jsonObject2.opt(key2));
                            }
                            config.put(key1, innerConfig);
                        }
                        builder.setAemonPlayBuffer(config);
                    } catch (Exception e) {
                        logAndUpload("BasePlayerProxy","parse buffer-config-json error" + bufferConfigJson);
                    }
                }
            }
            builder.setPlayerType(1);
            builder.setEnableAdjustRateVoice(false);

            IKSMediaPlayer ksPlayer = builder.build();
            player = ksPlayer;
            ReportEventLogger.log(reportSession, "MTVOD_P_A_CREATE_PLAYER_DONE");
            attachVideoContext(player);
            setPlayerListeners(player);

            if (reportApi != null) {
                reportApi.recordTime(reportSession,
                                   "MTVOD_P_A_CREATED_KS_PLAYER_TIME", System.currentTimeMillis());
            }
        }
        // Done outside the null check so a reused engine also gets the latest settings. A negative
        // volume is not applied.
        if (volume >= 0) {
            setVolume(volume);
        }
        setLoop(loop);
        setMute(mute);
        setPlaybackRate(playbackRate);
    }

    public void logInfo(String tag, String msg) {
        // Tags the message with this instance's hash so logs from several players can be told
        // apart.
        String packagedMsg = tag + "msg: " + msg + ", StreamLakeVodPlayer-instance: " + hashCode();
        Log.i(tag, packagedMsg);
    }

    /**
     * Returns whether setPlayerView should build a new TextureView. For the first view it returns
     * true but leaves viewChanged false, so a kept SurfaceTexture may still be reused. A different
     * view gives true with viewChanged true, and the same view gives false.
     */
    public final boolean updateViewChanged(MTVodPlayerView view) {
        if (playerView == null) {
            viewChanged = false;
            return true;
        }
        viewChanged = (playerView != view);
        return viewChanged;
    }

    /**
     * Reads the engine's own loop state, not the loop field, and is false without an engine.
     */
    public boolean isLooping() {
        IKSMediaPlayer localPlayer = player;
        if (localPlayer != null) {
            return localPlayer.isLooping();
        }
        return false;
    }

    /**
     * Like logInfo, but also adds the url and writes the line through Logan.w.
     */
    public void logAndUpload(String tag, String msg) {
        String packagedMsg = tag + "msg: " + msg + ", StreamLakeVodPlayer-instance: " + hashCode() + ", txplayUrl : " + this.url;
        Log.i(tag, packagedMsg);
        Logan.w(packagedMsg, 3);
    }

    /**
     * An unmeasured view gets a one-shot layout listener that removes itself after the first
     * layout. Either way event 20091 carries "WxH,renderMode", for example "1080x608,0".
     */
    public final void updateViewSize(final ScaleTextureView textureView) {
        if (textureView == null) {
            return;
        }
        int width = textureView.getMeasuredWidth();
        int height = textureView.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            // 尚未测量时等布局完成后再上报
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    viewWidth = textureView.getMeasuredWidth();
                    viewHeight = textureView.getMeasuredHeight();
                    notifyEventOf(BasePlayerProxy.this, 20091, textureView.getMeasuredWidth() + "x" + textureView.getMeasuredHeight() + "," + renderMode);
                    textureView.removeOnLayoutChangeListener(this);
                }
            });
        } else {
            viewWidth = width;
            viewHeight = height;
            sendPlayEvent(20091, width + "x" + height + "," + renderMode);
        }
    }

    /**
     * Every event id goes into the bundle as EVT_ID. The seeking flag is cleared for 2004 and 2019
     * even when no listener is set.
     */
    public final void sendPlayEvent(int event, String msg) {
        if (listener != null) {
            Bundle params = new Bundle();
            params.putInt("EVT_ID", event);
            params.putString("EVT_MSG", msg);
            listener.onPlayEvent(owner, event, params);
        }
        clearSeekingOnEvent(event);
    }

    /**
     * Sends 2004 each time started and videoReady are both true, which can happen more than once,
     * but 2003 only once per session.
     */
    public final void reportFirstFrameIfReady() {
        if (started && videoReady) {
            sendPlayEvent(2004, "播放器开始播放");
            if (firstFramePending) {
                firstFramePending = false;
                sendPlayEvent(2003, "播放器渲染首帧");
            }
        }
    }

    /**
     * The report monitor starts and videoReady is set on every call, before the once-only guard.
     * 3011 comes first or last depending on preferEarlyFirstFrame. 200040 carries the milliseconds
     * spent inside reportFirstFrameIfReady. If paused, 2004/2003 are skipped, yet the guard is
     * still set, so they come later from the PLAYING state.
     */
    public final void onFirstFrameRendered() {
        if (reportSession != null) {
            reportSession.startMonitor();
        }
        videoReady = true;

        if (firstFrameReported) {
            return;
        }
        logAndUpload("BasePlayerProxy", "onFirstFrameRendering 首帧回调");

        if (preferEarlyFirstFrame) {
            sendPlayEvent(3011, "播放器video首帧渲染");
            if (!paused) {
                long t1 = System.currentTimeMillis();
                reportFirstFrameIfReady();
                long rtd = System.currentTimeMillis() - t1;
                sendPlayEvent(200040, String.valueOf(rtd));
            }
        } else {
            if (!paused) {
                long t1 = System.currentTimeMillis();
                reportFirstFrameIfReady();
                long rtd = System.currentTimeMillis() - t1;
                sendPlayEvent(200040, String.valueOf(rtd));
            }
            sendPlayEvent(3011, "播放器video首帧渲染");
        }
        firstFrameReported = true;
    }

    /**
     * Acts only for an audible setting; an unset volume of -1 or 0 leaves the monitor untouched.
     */
    public final void startVolumeMonitor() {
        if (!mute && volume > 0) {
            volumeMonitor.unregister();
        }
    }

    /**
     * Called by netStatusListener on each network status callback while a listener exists.
     */
    public abstract void refreshPlayListener(IMTVodPlayListener listener);

    /**
     * Acts only while a placeholder texture exists. It releases whatever surface is current, so it
     * must run before a real surface is stored, as onSurfaceTextureAvailable does.
     */
    public final void releasePlaceholderSurface() {
        if (!usePlaceholderSurface) {
            return;
        }
        try {
            SurfaceTexture tmp = placeholderTexture;
            Surface targetSurface = surface;
            if (tmp != null) {
                if (targetSurface != null) {
                    targetSurface.release();
                    surface = null;
                }
                tmp.release();
                placeholderTexture = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases both the real surface and its texture, unlike releasePlaceholderSurface. An
     * exception stops the second release and is only printed.
     */
    public void releaseSurface() {
        try {
            Surface targetSurface = surface;
            if (targetSurface != null) {
                targetSurface.release();
                surface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * textureView must be set before this is called; setPlayerView does so. The callback parameter
     * shadows the surface field, hence the explicit BasePlayerProxy.this.surface.
     */
    public final void setupSurfaceListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                boolean forceNew = true;
                // When the same parent view gets a new TextureView and a texture was kept, it is
                // put back instead of making a new surface. If reuse throws, both are released and
                // the new texture is used.
                if (!viewChanged && surfaceTexture != null) {
                    try {
                        textureView.reuseSurfaceTexture(surfaceTexture);
                        forceNew = false;
                    } catch (Exception e) {
                        releaseSurface();
                    }
                }
                if (forceNew) {
                    // The placeholder is released before the field is replaced, so the surface
                    // released there is the placeholder one, not the new one.
                    releasePlaceholderOf(BasePlayerProxy.this);
                    surfaceTexture = surface;
                    Log.i("BasePlayerProxy", "onSurfaceTextureAvailable: new Surface" + BasePlayerProxy.this.hashCode());
                    BasePlayerProxy.this.surface = new Surface(surface);
                    applySurface();
                }
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false keeps the TextureView from releasing the texture, so it stays in
                // surfaceTexture for reuse or for releaseSurface.
                surfaceTexture = surface;
                return false;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Clears the engine reference and per-session flags. With surface reuse and an explicit stop,
     * videoReady, firstFrameReported and reconnecting are kept, so first-frame events and 2013 are
     * not sent again. In every other case they are cleared.
     */
    public final void resetState(boolean explicitStop) {
        player = null;
        started = false;
        firstFramePending = true;
        reachedEnd = false;
        if (reuseSurface) {
            if (!explicitStop) {
                videoReady = false;
                firstFrameReported = false;
                reconnecting = false;
            }
        } else {
            videoReady = false;
            firstFrameReported = false;
            reconnecting = false;
        }
    }

    /**
     * The value is stored even without an engine; internalCreatePlayer applies it later.
     */
    public void setLoop(boolean isLoop) {
        logInfo("BasePlayerProxy","setLoop: " + isLoop);
        loop = isLoop;
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            return;
        }
        localPlayer.setLooping(isLoop);
    }

    /**
     * Without an engine only a report is logged. In the error state the engine retries first, then
     * the normal start runs. Nothing starts without a url, and exceptions are swallowed.
     */
    public final void resumeInternal() {
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            ReportEventLogger.log(reportSession, "MTVOD_P_A_REQUEST_RESUME_KS_NULL");
            return;
        }
        if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ERROR) {
            ReportEventLogger.log(reportSession, "MTVOD_P_A_REQUEST_RETRY_PLAYBACK_KS");
            localPlayer.retryPlayback();
        }
        try {
            if (!TextUtils.isEmpty(url)) {
                setStarted(true);
                startInternal(localPlayer);
                netStatusManager.resume();
                playbackMonitor.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * While paused the value is only stored. startInternal applies it later through setMute after
     * clearing paused.
     */
    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (!paused) {
            if (player != null) {
                player.setVolume(volume, volume);
            }
            updateVolumeMonitor();
        }
    }

    /**
     * Empty map when there is no engine, no debug info or any exception. The player type 3 is a
     * fixed constant.
     */
    @Override
    public Map<String, Object> getPlayInfo() {
        try {
            IKSMediaPlayer localPlayer = player;
            if (localPlayer == null) return new HashMap<>();
            KSMediaPlayerDebugInfo debugInfo = localPlayer.getDebugInfo();
            if (debugInfo == null) {
                return new HashMap<>();
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("COMMON_INFO_PLAYER_TYPE", 3);
            map.put("COMMON_INFO_BITRATE", debugInfo.videoBitrate);
            map.put("COMMON_INFO_AUDIO_BITRATE", debugInfo.audioBitrate);
            map.put("COMMON_INFO_FPS", debugInfo.metaFps);
            map.put("COMMON_INFO_DECODER_TYPE", debugInfo.videoCodec);
            map.put("COMMON_INFO_RESOLUTION", debugInfo.width + "x" + debugInfo.height);
            return map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public final void clearSeekingOnEvent(int event) {
        if (event == 2004) {
            seeking = false;
        }
        if (event == 2019) {
            seeking = false;
        }
    }

    /**
     * Returns -1 for an empty url without touching state, -2 if starting throws, else 0. The
     * current engine, possibly null, goes to startInternal, which creates one if needed.
     */
    public int startVodPlay(String videoUrl, @NonNull MediaType mediaType){
        ReportEventLogger.log(reportSession, "MTVOD_P_A_REQUEST_PLAY_KS");
        logInfo("BasePlayerProxy","startVodPlay: " + videoUrl + mediaType.getType());
        if (TextUtils.isEmpty(videoUrl)) {
            return -1;
        }
        setStarted(true);
        streamType = mediaType;
        url = videoUrl;
        try {
            Log.i("BasePlayerProxy", "startVodPlay: " + hashCode());
            startInternal(player);
            if (playbackMonitor != null) {
                playbackMonitor.start();
            }
            return 0;
        } catch (Exception e) {
            logAndUpload("BasePlayerProxy","startVodPlay Exception = " + e.getMessage());
            return -2;
        }
    }

    /**
     * Without an engine the seek is dropped and seeking stays false. It is cleared by events
     * 10100, 10003, 10004 or by sending 2004/2019.
     */
    @Override
    public void seekTo(int position) {
        logInfo("BasePlayerProxy","seek: " + position);
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            return;
        }
        seeking = true;
        localPlayer.seekTo(position);
    }

    /**
     * Mute forces 0; otherwise an unset volume plays at 1. For example, volume 0.5 unmuted gives
     * 0.5, muted gives 0. While paused, or without an engine, only the flag is stored and the
     * monitor is not updated.
     */
    public void setMute(boolean isMute) {
        logInfo("BasePlayerProxy","setMute: " + isMute);
        mute = isMute;
        if (!paused) {
            float realVolume = volume >= 0 ? volume : 1;
            if (mute) {
                realVolume = 0;
            }
            IKSMediaPlayer localPlayer = player;
            if (localPlayer == null) {
                return;
            }
            localPlayer.setVolume(realVolume, realVolume);
            updateVolumeMonitor();
        }
    }

    /**
     * The value is stored even without an engine; internalCreatePlayer applies it later.
     */
    public void setPlaybackRate(float rate) {
        logInfo("BasePlayerProxy","setRate: " + rate);
        playbackRate = rate;
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            return;
        }
        localPlayer.setSpeed(rate);
    }

    /**
     * Synchronized because surface callbacks, prepare and startInternal can all call it. The
     * current surface is passed even when null.
     */
    public synchronized void applySurface() {
        IKSMediaPlayer localPlayer = player;
        if (localPlayer != null) {
            localPlayer.setSurface(surface);
            Log.i("BasePlayerProxy", "setSurfaceInternal: " + surface);
        }
    }

    /**
     * Builds a text snapshot from engine debug data plus getPlayInfo. For example, videoBitrate
     * 2500000 shows as 2500kbps. The status line maps playerState, and any value not listed shows
     * as UNKNOWN. An exception gives an empty map.
     */
    @Override
    public Map<String, Object> getDebugInfo() {
        try {
            IKSMediaPlayer localPlayer = player;
            if (localPlayer == null) return new HashMap<>();
            KSMediaPlayerDebugInfo debugInfo = localPlayer.getDebugInfo();

            Map<String, Object> map = new HashMap<>();
            if (debugInfo != null) {
                map.put("DEBUG_INFO_SDK_VERSION", debugInfo.version);    //播放器SDK版本
                map.put("DEBUG_INFO_METADATA", debugInfo.width + "*" + debugInfo.height + "," + (long) (debugInfo.videoBitrate / 1000f) + "kbps," + debugInfo.metaFps + "fps");

                map.put("DEBUG_INFO_VDEC_INFO", debugInfo.videoCodec);// 视频解码器
                map.put("DEBUG_INFO_ADEC_INFO", debugInfo.audioCodec + "Channel"); //音频解码器

                map.put("DEBUG_INFO_PLAYER_ERROR", lastError);
                map.put("DEBUG_INFO_CACHE_INFO", "audio:" + debugInfo.audioCacheDurationMs + "ms,"
                        + debugInfo.audioCacheBytes / 1000 + "kB, video:" + debugInfo.videoCacheDurationMs + "ms,"
                        + debugInfo.videoCacheBytes / 1000 + "kB"); //播放器缓冲区
                map.put("DEBUG_INFO_DOWNLOAD_SPEED", debugInfo.mDownloadSpeed + "kB/s"); //下载网速

                map.put("DEBUG_INFO_FIRST_FRAME_DNS_COST", debugInfo.firstScreenCostDnsAnalyze);
                map.put("DEBUG_INFO_FIRST_FRAME_HTTP_LINK_COST", debugInfo.firstScreenCostHTTPConnect);
                map.put("DEBUG_INFO_FIRST_FRAME_OPEN_STREAM_COST", debugInfo.firstScreenCostOpenInput);
                map.put("DEBUG_INFO_FIRST_FRAME_PARSE_STREAM_COST", debugInfo.firstScreenCostFindStreamInfo);
                map.put("DEBUG_INFO_FIRST_FRAME_VIDEO_DECODE_COST", debugInfo.firstScreenCostDecodeFirstFrame);
                map.put("DEBUG_INFO_FIRST_FRAME_HTTP_FST_DATA_COST", debugInfo.firstScreenTimeHttpFstData);
                map.put("DEBUG_INFO_FIRST_FRAME_OPEN_DECODER_COST", debugInfo.firstScreenTimeCodecOpen);
                map.put("DEBUG_INFO_FIRST_FRAME_FIRST_PKT_COST", debugInfo.firstScreenTimePktReceive);
                map.put("DEBUG_INFO_FIRST_FRAME_RENDERED_COST", debugInfo.stepCostFirstFrameRender);
                map.put("DEBUG_INFO_FIRST_FRAME_TOTAL_COST", debugInfo.totalCostFirstScreen);

                map.put("DEBUG_INFO_DECODE_DROP_FRAME", debugInfo.decodeDroppedFrame); //解码丢帧数据
                map.put("DEBUG_INFO_VIDEO_RENDER_DROP_FRAME", debugInfo.videoRenderDroppedFrame); //渲染丢帧数据
            }

            map.putAll(getPlayInfo());

            if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_IDLE");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ASYNC_PREPARING) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PREPARING");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PREPARED");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PAUSED");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PLAYING");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_PLAYBACK_COMPLETED");
            } else if (playerState == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ERROR) {
                map.put("DEBUG_INFO_PLAYER_STATUS", "STATE_ERROR");
            } else {
                map.put("DEBUG_INFO_PLAYER_STATUS", "UNKNOWN");
            }
            return map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Engine duration cast to int, or 0 without an engine.
     */
    @Override
    public int getDuration(){
        IKSMediaPlayer localPlayer = player;
        return localPlayer != null ? (int) localPlayer.getDuration() : 0;
    }

    @Override
    public int getPlayerType(){
        return 4;
    }

    /**
     * Builds a new ScaleTextureView only for a new or different view. The surface listener is set
     * before the view is added, so the first onSurfaceTextureAvailable is caught. Stored video
     * size and aspect ratio are reapplied so the first layout is right before the engine reports
     * again.
     */
    @Override
    public void setPlayerView(MTVodPlayerView view) {
        logInfo("BasePlayerProxy","setPlayerView: " + view);
        if (view == null) {
            return;
        }
        if (!updateViewChanged(view)) {
            return;
        }
        playerView = view;
        view.setClipChildren(true);
        textureView = new ScaleTextureView(playerView.getContext());
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        setupSurfaceListener();
        if (videoWidth > 0 && videoHeight > 0) {
            textureView.setVideoSize(videoWidth, videoHeight);
        }
        if (displayHeight > 0 && displayWidth > 0) {
            textureView.setVideoSampleAspectRatio(displayWidth, displayHeight);
        }
        // setRenderMode also calls updateViewSize, so scaling is set before the view is added and
        // measured.
        this.setRenderMode(renderMode);
        view.addView(textureView, layout);
        textureView.requestLayout();
        view.requestLayout();
        updateViewSize(textureView);
        // Only with debug settings on: adds a semi-transparent label at fixed margins to mark
        // which player is drawing.
        if (LiveDebugSettings.getInstance().isDebugEnabled()) {
            TextView textView = new TextView(textureView.getContext());
            textView.setText("快手");
            textView.setBackgroundColor(Color.argb(0x40, 0xff, 0, 0));
            textView.setTextSize(14.0f);
            textView.setPadding(8, 8, 8, 8);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 40;
            layoutParams.leftMargin = 240;
            textView.setTextColor(Color.WHITE);
            view.addView(textView, layoutParams);
        }
    }

    /**
     * paused is cleared first so a PREPARED callback auto-starts. A prepared engine is started at
     * once; otherwise one is created if missing and prepareAsync is called. setMute then reapplies
     * the real volume, replacing the zero volume prepare set, and the surface and network
     * monitoring are attached last.
     */
    public final void startInternal(IKSMediaPlayer localPlayer) {
        logAndUpload("BasePlayerProxy","async_ks_IKSMediaPlayer_startInternal_start = " + localPlayer + "  " +System.currentTimeMillis());
        setPaused(false);
        applyDisplayOpaque();
        startVolumeMonitor();
        if (localPlayer != null && localPlayer.isPrepared()) {
            try {
                localPlayer.start();
                if (reportApi != null) {
                    reportApi.recordTime(reportSession, "MTVOD_P_A_REQUEST_PLAY_KS_TIME", System.currentTimeMillis());
                }
            } catch (Exception e) {
                logAndUpload("BasePlayerProxy","startInternal ks start Exception = " + e.getMessage());
            }
        } else {
            try {
                internalCreatePlayer(url);
            } catch (Exception e) {
                logAndUpload("BasePlayerProxy","startInternal ks internalCreatePlayer Exception = " + e.getMessage());
            }
            IKSMediaPlayer ksPlayer = player;
            if (ksPlayer != null) {
                logInfo("BasePlayerProxy","startInternal: internalCreatePlayer prepareAsync");
                if (reportApi != null) {
                    reportApi.recordTime(reportSession, "MTVOD_P_A_CREATED_KS_PLAYER_TIME", System.currentTimeMillis());
                    reportApi.recordTime(reportSession, "MTVOD_P_A_REQUEST_PREPARE_TIME", System.currentTimeMillis());
                }
                ksPlayer.prepareAsync();
            }
        }
        setMute(mute);    // 根据状态确定是否开启音量监听器
        applySurface();
        netStatusManager.start(netStatusListener);
        logAndUpload("PlayerAsyncProxy","async_ks_IKSMediaPlayer_startInternal_end = " + System.currentTimeMillis());
    }

    /**
     * Despite the name, this stops and releases the engine and resets state; it returns -1 with no
     * engine, else 0. needSurfaceView is passed to resetState as the explicit-stop flag. The
     * surfaces are kept for reuse, unlike release.
     */
    @Override
    public int startPlayback(boolean isSync, boolean needSurfaceView) {
        logInfo("BasePlayerProxy","stopPlay: ");
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            return -1;
        }
        try {
            ReportEventLogger.log(reportSession, "MTVOD_P_A_REQUEST_STOP_KS");
            stopMonitors();
            localPlayer.stop();
            localPlayer.setSurface(null);
            localPlayer.releaseAsync(null);
            netStatusManager.stop();
            resetState(needSurfaceView);
            logInfo("BasePlayerProxy","stopPlay: success");
        } catch (Exception e) {
            logInfo("BasePlayerProxy","stopPlay: Exception = " + e.getMessage());
        }

        return 0;
    }

    /**
     * Requires the paused flag to be false as well as the engine reporting playback.
     */
    @Override
    public boolean isPlaying() {
        IKSMediaPlayer localPlayer = player;
        return localPlayer != null && !paused && localPlayer.isPlaying();
    }

    public void setStartTime(int time) {
        logInfo("BasePlayerProxy","setStartTime: " + time);
        startTime = time;
    }

    @Override
    public int getCurrentPosition(){
        IKSMediaPlayer localPlayer = player;
        return localPlayer != null ? (int) localPlayer.getCurrentPosition() : 0;
    }

    /**
     * Run from reconnectCallback.onReconnectBegin after event 2103 is sent.
     */
    public abstract void reconnect();

    /**
     * Like startVolumeMonitor, but also requires the engine to be playing; called after volume or
     * mute changes.
     */
    public final void updateVolumeMonitor() {
        if (!mute && volume > 0 && isPlaying()) {
            volumeMonitor.unregister();
        }
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    public boolean isSeeking() {
        return seeking;
    }

    /**
     * displayOpaque changes only for a Boolean extra and is applied on the next
     * applyDisplayOpaque. A buffer percent of zero or less is ignored.
     */
    @Override
    public void setCacheConfig(CacheConfig config) {
        if (config == null) {
            return;
        }
        HashMap<String, Object> extras = config.getExtras();
        if (extras != null) {
            Object value = extras.get("displayOpaque");
            if (value instanceof Boolean) {
                displayOpaque = (Boolean) value;
            }
        }
        if (config.getBufferPercent() > 0 && playbackMonitor != null) {
            playbackMonitor.setBufferPercent(config.getBufferPercent());
        }
    }

    /**
     * Preload path: paused is set first so the PREPARED callback does not start playback, and
     * volume is forced to 0 so nothing is heard until startInternal calls setMute. It always
     * returns 0; failures are only logged.
     */
    @Override
    public int prepare(String url, MediaType type) {
        logInfo("BasePlayerProxy","prepare: " + url);
        try {
            setPaused(true);
            this.url = url;
            streamType = type;
            logInfo("BasePlayerProxy","prepare: " + hashCode());
            internalCreatePlayer(url);
            IKSMediaPlayer ksPlayer = player;
            if (ksPlayer != null) {
                ksPlayer.setVolume(0, 0);
                if (reportApi != null) {
                    reportApi.recordTime(reportSession, "MTVOD_P_A_REQUEST_PREPARE_TIME", System.currentTimeMillis());
                }
                ksPlayer.prepareAsync();
                applySurface();
            }
        } catch (Exception e) {
            logAndUpload("BasePlayerProxy","prepare Exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * The early-first-frame flag is set before the null check, so it applies even with null
     * options. The placeholder needs the global flag and caching on, and is created right after
     * usePlaceholderSurface is computed.
     */
    @Override
    public void setPlayerOptions(PlayerOptions playerConfig){
        this.vodConfig = playerConfig;
        if (VodGlobalConfig.getInstance().isEarlyFirstFrameEnabled(pageName)) {
            this.preferEarlyFirstFrame = true;
        }
        if (playerConfig != null) {
            reportSession = playerConfig.getDataSource();
            StreamLakeVodEngine.bindPlayer(reportSession);
            usePlaceholderSurface = VodGlobalConfig.getInstance().isPlaceholderSurfaceEnabled() && playerConfig.isCacheEnabled();
            createPlaceholderSurface();
        }
    }

    /**
     * Calls register on the monitor, the opposite of the start methods; used by pause and release.
     */
    public final void stopVolumeMonitor() {
        if (volumeMonitor != null) {
            volumeMonitor.register();
        }
    }

    /**
     * Without an engine nothing changes, not even the paused flag. paused is set before the engine
     * pause, so a first-frame callback arriving meanwhile pauses the engine too.
     */
    @Override
    public void pause() {
        logInfo("BasePlayerProxy","pause: ");
        IKSMediaPlayer localPlayer = player;
        if (localPlayer == null) {
            return;
        }
        try {
            stopVolumeMonitor();
            setPaused(true);
            localPlayer.pause();
            netStatusManager.pause();
        } catch (Exception e) {
        }
    }

    /**
     * Order: monitors stop before the engine is stopped and released, and both surfaces are freed
     * afterwards. resetState(false) then clears every first-frame flag whatever the surface-reuse
     * setting.
     */
    @Override
    public void release() {
        logInfo("BasePlayerProxy","release: ");
        stopMonitors();
        IKSMediaPlayer localPlayer = player;
        if (localPlayer != null) {
            try {
                localPlayer.stop();
                localPlayer.setSurface(null);
                localPlayer.releaseAsync(null);
            } catch (Exception e) {
                logInfo("BasePlayerProxy","release: Exception = " + e.getMessage());
            }
        }
        if (netStatusManager != null) {
            netStatusManager.release();
        }

        releaseSurface();
        releasePlaceholderSurface();
        stopVolumeMonitor();
        resetState(false);
    }

    @Override
    public void resume() {
        logInfo("BasePlayerProxy","resume: ");
        resumeInternal();
    }

    /**
     * The mode is stored even without a view and applied by setPlayerView. updateViewSize then
     * sends 20091 with the new mode.
     */
    @Override
    public void setRenderMode(int mode) {
        renderMode = mode;
        if (textureView != null) {
            if (mode == 0) {
                textureView.setVideoScalingMode(1);
            } else if (mode == 1) {
                textureView.setVideoScalingMode(2);
            }
        }
        updateViewSize(textureView);
    }

    /**
     * Fields are read when the runnable runs, so a later change to displayOpaque or textureView
     * before the post runs is what gets applied.
     */
    public final void applyDisplayOpaque() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BasePlayerProxy proxy = BasePlayerProxy.this;
                if (proxy.textureView != null) {
                    proxy.textureView.setDisplayOpaque(proxy.displayOpaque);
                }
            }
        });
    }

    /**
     * Each network status callback passes the current listener to refreshPlayListener; without a
     * listener it does nothing.
     */
    public final NetStatusManager.INetStatusListener netStatusListener = new NetStatusManager.INetStatusListener() {
        @Override
        public void onNetStatus() {
            if (BasePlayerProxy.this.listener == null) {
                return;
            }
            refreshPlayListener(BasePlayerProxy.this.listener);
        }

    };

    /**
     * Sends 2103 with the reconnect reason before reconnect runs, so the listener hears of it
     * first. On success, 2014 is sent only when the global flag allows it; failure is only logged.
     */
    public final ReconnectManager.Callback reconnectCallback = new ReconnectManager.Callback() {
        @Override
        public void onReconnectBegin(int reason) {
            logAndUpload("BasePlayerProxy","begin reconnect");
            if (listener != null) {
                Bundle params = new Bundle();
                params.putInt("EVT_ID", reason);
                params.putString("EVT_MSG", "播放器开始重连");
                listener.onPlayEvent(owner, 2103, params);
            }
            ReportEventLogger.log(reportSession, "MTVOD_P_A_REQUEST_RETRY");
            reconnect();
        }

        @Override
        public void onReconnectFailed() {
            logAndUpload("BasePlayerProxy","onReconnectFailed");
        }

        @Override
        public void onLog(String log) {
            logAndUpload("BasePlayerProxy",log);
        }

        @Override
        public void onReconnectSucceed() {
            logAndUpload("BasePlayerProxy","onReconnectSucceed");
            if (VodGlobalConfig.getInstance().isReconnectSucceedEventEnabled()
                    && listener != null) {
                Bundle params = new Bundle();
                params.putInt("EVT_ID", 2014);
                params.putString("EVT_MSG", "播放器重连成功");
                listener.onPlayEvent(owner, 2014, params);
            }
        }
    };

    /**
     * These static helpers each read or write one field or call one method on the instance passed
     * in. Setters return the value they stored.
     */
    public static boolean isSurfaceReusable(BasePlayerProxy $this) {
        return $this.reuseSurface;
    }

    public static boolean isReconnecting(BasePlayerProxy $this) {
        return $this.reconnecting;
    }

    public static boolean setReconnecting(BasePlayerProxy $this, boolean value) {
        $this.reconnecting = value;
        return value;
    }

    public static void triggerFirstFrameCheck(BasePlayerProxy $this) {
        $this.reportFirstFrameIfReady();
    }

    public static MediaType getStreamType(BasePlayerProxy $this) {
        return $this.streamType;
    }

    public static boolean isErrorOccurred(BasePlayerProxy $this) {
        return $this.hasError;
    }

    public static void releasePlaceholderOf(BasePlayerProxy $this) {
        $this.releasePlaceholderSurface();
    }

    public static boolean setErrorOccurred(BasePlayerProxy $this, boolean value) {
        $this.hasError = value;
        return value;
    }

    public static boolean isBuffering(BasePlayerProxy $this) {
        return $this.buffering;
    }

    public static boolean setBuffering(BasePlayerProxy $this, boolean value) {
        $this.buffering = value;
        return value;
    }

    public static boolean isSeekPending(BasePlayerProxy $this) {
        return $this.seeking;
    }

    public static boolean setSeeking(BasePlayerProxy $this, boolean value) {
        $this.seeking = value;
        return value;
    }

    public static void notifyEventOf(BasePlayerProxy $this, int event, String msg) {
        $this.sendPlayEvent(event, msg);
    }

    public static void handleFirstFrame(BasePlayerProxy $this) {
        $this.onFirstFrameRendered();
    }

    public static boolean canReportFirstFrame(BasePlayerProxy $this) {
        return $this.isReadyForFrame();
    }

    /**
     * True only with report-enabled options and a paused player, so event 10200 counts as a first
     * frame only for a paused player.
     */
    public final boolean isReadyForFrame() {
        return vodConfig != null && vodConfig.isReportEnabledFlag() && paused;
    }

    public final void setStarted(boolean started){
        this.started = started;
    }

    public void setPaused(boolean paused){
        this.paused = paused;
    }
}
