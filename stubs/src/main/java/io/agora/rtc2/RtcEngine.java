// Stand-in for the Agora RTC SDK (io.agora.rtc2): a plain in-process engine with no media. It keeps the
// channel state, checks what a join is given and reports joins, leaves and state changes to the handler.
package io.agora.rtc2;

import android.os.SystemClock;
import android.text.TextUtils;

public class RtcEngine {

    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean speakerphone;
    private boolean localAudio = true;
    private int logLevel;
    private int volumeInterval;

    private RtcEngine(RtcEngineConfig config) {
        this.handler = config.mEventHandler;
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mContext == null || TextUtils.isEmpty(config.mAppId)) {
            throw new IllegalArgumentException("invalid RtcEngineConfig");
        }
        if (sInstance == null) {
            sInstance = new RtcEngine(config);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null && sInstance.channel != null) {
            sInstance.channel = null;
        }
        sInstance = null;
    }

    /**
     * Stores the interval only; unlike the real SDK, this stub never calls
     * onAudioVolumeIndication, and smooth and reportVad are ignored.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        return Constants.ERR_OK;
    }

    public int setLogLevel(int level) {
        logLevel = level;
        return Constants.ERR_OK;
    }

    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        if (TextUtils.isEmpty(channelId)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_FAILED;
        }
        channel = channelId;
        this.uid = uid;
        joinedAt = SystemClock.elapsedRealtime();
        // Unlike the real SDK, which reports on its own thread later, this stub calls the handler
        // synchronously inside joinChannel, and elapsed is always 0.
        if (handler != null) {
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            handler.onJoinChannelSuccess(channelId, uid, 0);
        }
        return Constants.ERR_OK;
    }

    public int leaveChannel() {
        if (channel == null) {
            return Constants.ERR_OK;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        // Fixed at 1 in this stub, whatever the channel holds.
        stats.users = 1;
        channel = null;
        if (handler != null) {
            handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
            handler.onLeaveChannel(stats);
        }
        return Constants.ERR_OK;
    }

    /**
     * Only records the flag; no audio route changes here.
     */
    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return Constants.ERR_OK;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        return Constants.ERR_OK;
    }
}
