package com.sankuai.meituan.player.vodlibrary;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Global VOD switches. The report switches follow the remote player config through PlayerSelector; the player
 * features below are off unless set (reconnect, decoder first frame, early first frame, placeholder surface, buffer
 * settings), for every page; audio focus is on.
 */
public class VodGlobalConfig {

    public static final VodGlobalConfig instance = new VodGlobalConfig();

    public boolean autoReconnectEnabled;
    public boolean reconnectSucceedEventEnabled;
    public boolean decodeFirstFrameEnabled;
    public boolean placeholderSurfaceEnabled;
    public boolean bufferConfigJsonEnabled;
    public boolean audioFocusEnabled = true;
    public boolean earlyFirstFrameEnabled;
    public boolean maxBufferEnabled;
    public final Map<String, Object> reportExtra = new HashMap<>();

    public static VodGlobalConfig getInstance() {
        return instance;
    }

    public boolean isReportEnabled() {
        return PlayerSelector.getInstance().isReporterSdkV2Enabled();
    }

    public boolean isUseSyncDebugInfo() {
        return PlayerSelector.getInstance().isSyncDebugInfoEnabled();
    }

    public Map<String, Object> getReportExtra() {
        return reportExtra;
    }

    /**
     * Whether the event costs of this player's page are recorded.
     */
    public boolean isSyncDebugEnabled(String playerTag) {
        return PlayerSelector.getInstance().isReportEventCostEnabled(playerTag);
    }

    public boolean isAutoReconnectEnabled() {
        return autoReconnectEnabled;
    }

    public boolean isReconnectSucceedEventEnabled() {
        return reconnectSucceedEventEnabled;
    }

    public boolean isDecodeFirstFrameEnabled() {
        return decodeFirstFrameEnabled;
    }

    public boolean isEarlyFirstFrameEnabled(String pageName) {
        return earlyFirstFrameEnabled;
    }

    public boolean isPlaceholderSurfaceEnabled() {
        return placeholderSurfaceEnabled;
    }

    public boolean isMaxBufferEnabled(String pageName) {
        return maxBufferEnabled;
    }

    public boolean isBufferConfigJsonEnabled() {
        return bufferConfigJsonEnabled;
    }

    public boolean isAudioFocusEnabled() {
        return audioFocusEnabled;
    }

    /**
     * Loads the native libraries of a player; false when one is missing.
     */
    public boolean loadLibraries(String[] libraries) {
        try {
            for (String library : libraries) {
                System.loadLibrary(library);
            }
            return true;
        } catch (Throwable e) {
            Log.i("VodGlobalConfig", "loadLibraries: " + e);
            return false;
        }
    }
}
