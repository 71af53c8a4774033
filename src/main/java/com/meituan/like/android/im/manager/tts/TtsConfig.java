package com.meituan.like.android.im.manager.tts;

/**
 * Read-aloud settings of the chat page. The auto-play switch persists through VoicePlayManager; the page-level
 * enabled flag and the voice input state last until reset(). While the user records voice input nothing is read
 * aloud, and what plays is stopped.
 */
public class TtsConfig {

    private static final int RECORD_STATE_IDLE = 0;

    private boolean enabled = true;
    private int recordState = RECORD_STATE_IDLE;

    public static class SingletonHolder {
        public static final TtsConfig instance = new TtsConfig();
    }

    public static TtsConfig getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isAutoPlay() {
        return VoicePlayManager.getInstance().isPlayEnabled();
    }

    public void setAutoPlay(boolean autoPlay) {
        VoicePlayManager.getInstance().saveSwitchState(autoPlay);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether an agent reply is read aloud now: the page allows it, no voice input runs and auto-play is on.
     */
    public boolean isTtsOpen() {
        return enabled && recordState == RECORD_STATE_IDLE && isAutoPlay();
    }

    public void onRecordStateChanged(int state) {
        recordState = state;
        if (state != RECORD_STATE_IDLE) {
            TtsPlayManager.getInstance().stopPlay("TtsConfig onRecordStateChanged");
        }
    }

    public void reset() {
        enabled = true;
        recordState = RECORD_STATE_IDLE;
    }
}
