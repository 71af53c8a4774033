/*
 * Integer error codes in a constant-only singleton, grouped by hundreds within the 605xxx range
 * (init, parameters, repeat calls, synthesis, playback, storage), plus engine codes in a separate
 * 100xxx range. They are plain ints, matching the int errorCode fields of TTSEvent and TTSError.
 */
package com.meituan.ai.speech.tts.base.event;

import org.jetbrains.annotations.NotNull;

public final class TTSErrorCode {

    // tts play related error code

    public static final int MEDIA_PLAYER_NOT_INIT = 605410;

    public static final int MEDIA_PLAYER_IS_PLAYING = 605411;

    public static final int MEDIA_PLAYER_INIT_ERROR = 605412;

    public static final int MEDIA_PLAYER_PLAY_ERROR = 605413;

    public static final int MEDIA_PLAYER_STOP_ERROR = 605414;

    public static final int MEDIA_PLAYER_PAUSE_ERROR = 605415;

    public static final int MEDIA_PLAYER_RESUME_ERROR = 605416;

    /**
     * Track player codes mirror the media player codes, using 60542x in place of 60541x; for
     * example, init error is 605412 for the media player and 605422 for the track player.
     */
    public static final int TRACK_PLAYER_NOT_INIT = 605420;

    public static final int TRACK_PLAYER_INIT_ERROR = 605422;

    public static final int TRACK_PLAYER_PLAY_ERROR = 605423;

    public static final int TRACK_PLAYER_STOP_ERROR = 605424;

    public static final int TRACK_PLAYER_PAUSE_ERROR = 605425;

    /**
     * Generic play failure, placed at 605401 below the player-specific 60541x and 60542x codes.
     */
    public static final int TTS_PLAY_ERROR = 605401;

    /**
     * The 60510x codes report invalid call parameters, such as empty or too-long synthesis text, a
     * bad voice name or a bad mode.
     */
    public static final int TTS_PARAMS_AUTH_ERROR = 605101;

    public static final int TTS_PARAMS_SYNTHESIS_TEXT_EMPTY = 605103;

    public static final int TTS_PARAMS_SYNTHESIS_TEXT_TOO_LONG = 605104;

    public static final int TTS_PARAMS_SYNTHESIS_VOICE_NAME_ERROR = 605105;

    public static final int TTS_PARAMS_PLAY_ERROR = 605106;

    public static final int TTS_PARAMS_SYNTHESIS_MODE_ERROR = 605107;


    /**
     * The 6050xx codes cover initialization: init was never called, or init failed.
     */
    public static final int TTS_NOT_CALL_INIT_ERROR = 605001;

    public static final int TTS_INIT_FAIL_ERROR = 605002;

    public static final int TTS_REPEAT_CALL_WARN = 605201;

    public static final int TTS_SYNTHESIS_CANNOT_SYNTHESIS = 605301;

    public static final int TTS_SYNTHESIS_NET_INTERRUPT = 605302;

    public static final int TTS_SYNTHESIS_ERROR_DATA_SESSION = 605303;

    /**
     * The 60532x codes report request and response failures, including cancellation, a missing
     * content type or body, and a network error during an online/offline switch.
     */
    public static final int TTS_REQUEST_FAILED = 605320;

    public static final int TTS_REQUEST_FAILED_CANCEL = 605321;

    public static final int TTS_RESPONSE_FAILED_CANCEL = 605322;

    public static final int TTS_RESPONSE_FAILED_NO_CONTENT_TYPE = 605323;

    public static final int TTS_RESPONSE_FAILED_NO_BODY = 605324;

    public static final int TTS_ONLINE_OFFLINE_SWITCH_NET_ERROR = 605325;

    /**
     * The 6055xx codes cover the storage permission and cache saving.
     */
    public static final int TTS_NO_STORAGE_PERMISSION = 605501;

    public static final int TTS_CACHE_SAVE_ERROR = 605502;


    /**
     * The 60535x codes cover the embedded synthesis path.
     */
    public static final int TTS_SYNTHESIS_EMBED_NOT_INIT = 605350;
    public static final int TTS_SYNTHESIS_EMBED_CAN_NOT_SYN = 605351;
    public static final int TTS_SYNTHESIS_EMBED_INTERRUPT = 605352;

    public static final int TTS_SYNTHESIS_EMBED_DDD_LOAD_ERROR = 605353;

    // tts engine error code
    public static final int TTS_INIT_EMBED_DDD_LOAD_ERROR = 100103;

    /**
     * Engine-side codes use the 100xxx range instead of the 605xxx prefix.
     */
    public static final int TTS_ENGINE_OUTPUT_INTERRUPT = 100503;


    @NotNull
    public static final TTSErrorCode INSTANCE;

    private TTSErrorCode() {
    }

    static {
        INSTANCE = new TTSErrorCode();
    }
}
