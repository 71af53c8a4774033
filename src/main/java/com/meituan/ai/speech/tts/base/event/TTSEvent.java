/*
 * Event delivered through TTSCallback, carrying an event id, a session id, an error code, a
 * message and an optional info map. Event ids are grouped by hundreds: 1xx for init, 2xx for
 * caller commands, 3xx for task outcomes, and 4xx for synthesis, playback, cache and download.
 * toString returns the readable label built by getDesc, and copy duplicates the core fields but
 * not the info map.
 */
package com.meituan.ai.speech.tts.base.event;

import android.text.TextUtils;

import java.util.Map;

public class TTSEvent {

// INIT
    public static final int EVENT_INIT_START = 111;
    public static final int EVENT_INIT_COMPLETE = 112;

    public static final int EVENT_INIT_FAILED = 113;

    public static final int EVENT_INIT_ENGINE_START = 114;

    public static final int EVENT_INIT_ENGINE_COMPLETE = 115;

    public static final int EVENT_INIT_ENGINE_FAILED = 116;


    /**
     * The 21x ids mark the start, stop, pause and resume commands.
     */
    public static final int EVENT_START = 211;
    public static final int EVENT_STOP = 212;

    public static final int EVENT_PAUSE = 213;

    public static final int EVENT_RESUME = 214;

    /**
     * The 31x ids report how a task ended, and 323 marks a task restart.
     */
    public static final int EVENT_COMPLETED = 311;

    public static final int EVENT_STOPPED = 312;

    public static final int EVENT_FAILED = 313;

    public static final int EVENT_TASK_RESTART = 323;

    public static final int EVENT_SYNTHESIS_START = 411;
    public static final int EVENT_SYNTHESIS_COMPLETE = 412;
    public static final int EVENT_SYNTHESIS_DATA = 413;
    public static final int EVENT_SYNTHESIS_FAILED = 414;


    /**
     * The 42x ids track playback state.
     */
    public static final int EVENT_PLAY_READY = 421;

    public static final int EVENT_PLAY_START = 422;

    public static final int EVENT_PLAY_BUFFER = 423;

    public static final int EVENT_PLAY_STOP = 424;

    public static final int EVENT_PLAY_PAUSE = 425;

    public static final int EVENT_PLAY_COMPLETE = 426;

    public static final int EVENT_PLAY_FAILED = 427;

    public static final int EVENT_PLAY_PLAYING = 428;

    /**
     * The 43x ids cover cache saving and cache hits.
     */
    public static final int EVENT_CACHE_SAVE_START = 431;
    public static final int EVENT_CACHE_SAVE_END = 432;
    public static final int EVENT_CACHE_SAVE_FAILED = 433;
    public static final int EVENT_CACHE_MATCHED = 434;

    /**
     * The 44x ids cover downloads; getDesc has no label for them.
     */
    public static final int EVENT_MODE_DOWNLOAD_START = 441;
    public static final int EVENT_MODE_DOWNLOAD_SUCCEED = 442;
    public static final int EVENT_MODE_DOWNLOAD_FAILED = 443;


    // info key
    public static final String INFO_KEY_ENGINE_VERSION = "engineVersion";
    /**
     * These are keys for entries in the info map; this class never fills the map itself, so a
     * producer must assign info directly.
     */
    public static final String INFO_KEY_AUDIO_PACKET_INDEX = "audioPacketIndex";
    public static final String INFO_KEY_AUDIO_PACKET_DATA = "audioPacketData";
    public static final String INFO_KEY_STATE = "eventState";


    public String sessionId;
    /**
     * Zero means no error, and getDesc leaves the code out of the label when it is 0.
     */
    public int errorCode = 0;
    public String message;
    public int eventId;

    /**
     * Null unless assigned through the public field, since no constructor and not copy sets it.
     */
    public Map<String, Object> info;


    /**
     * Delegates with an empty session id rather than null, and leaves errorCode at 0.
     */
    public TTSEvent(int eventId, String message) {
        this(eventId, "", message);
    }

    /**
     * Builds the label by matching eventId against a fixed if-else chain of known ids, each adding
     * the constant's name and a fixed text. Ids with no branch, namely 114 to 116 and 441 to 443,
     * yield an empty string.
     */
    private String getDesc() {
        String desc = "";


        if (this.eventId == TTSEvent.EVENT_INIT_START) {
            desc += "EVENT_INIT_START \u521d\u59cb\u5316\u5f00\u59cb";
        } else if (this.eventId == TTSEvent.EVENT_INIT_COMPLETE) {
            desc += "EVENT_INIT_COMPLETE \u521d\u59cb\u5316\u5b8c\u6210";
        } else if (this.eventId == TTSEvent.EVENT_INIT_FAILED) {
            desc += "EVENT_INIT_FAILED \u521d\u59cb\u5316\u5931\u8d25";
        } else if (this.eventId == TTSEvent.EVENT_START) {
            desc += "EVENT_START \u8c03\u7528\u5f00\u59cb";
        } else if (this.eventId == TTSEvent.EVENT_STOP) {
            desc += "EVENT_STOP \u8c03\u7528\u505c\u6b62";
        } else if (this.eventId == TTSEvent.EVENT_PAUSE) {
            desc += "EVENT_PAUSE \u8c03\u7528\u6682\u505c";
        } else if (this.eventId == TTSEvent.EVENT_RESUME) {
            desc += "EVENT_RESUME \u8c03\u7528\u91cd\u64ad";
        } else if (this.eventId == TTSEvent.EVENT_COMPLETED) {
            desc += "EVENT_COMPLETED \u5b8c\u6210\u4e8b\u4ef6";
        } else if (this.eventId == TTSEvent.EVENT_STOPPED) {
            desc += "EVENT_STOPPED \u53d6\u6d88\u4e8b\u4ef6";
        } else if (this.eventId == TTSEvent.EVENT_FAILED) {
            desc += "EVENT_FAILED \u5931\u8d25\u4e8b\u4ef6";
        } else if (this.eventId == TTSEvent.EVENT_TASK_RESTART) {
            desc += "EVENT_TASK_RESTART \u4efb\u52a1\u91cd\u65b0\u5f00\u59cb";
        }
        else if (this.eventId == EVENT_SYNTHESIS_START) {
            desc += "EVENT_SYNTHESIS_START \u5408\u6210\u5f00\u59cb";
        } else if (this.eventId == EVENT_SYNTHESIS_COMPLETE) {
            desc += "EVENT_SYNTHESIS_COMPLETE \u5408\u6210\u5b8c\u6210";
        } else if (this.eventId == EVENT_SYNTHESIS_DATA) {
            desc += "EVENT_SYNTHESIS_DATA \u5408\u6210\u6570\u636e";
        } else if (this.eventId == EVENT_SYNTHESIS_FAILED) {
            desc += "EVENT_SYNTHESIS_FAILED \u5408\u6210\u6570\u636e\u5931\u8d25";
        } else if (this.eventId == EVENT_PLAY_READY) {
            desc += "EVENT_PLAY_READY \u64ad\u653eReady";
        } else if (this.eventId == EVENT_PLAY_START) {
            desc += "EVENT_PLAY_START \u64ad\u653e\u5f00\u59cb";
        } else if (this.eventId == EVENT_PLAY_BUFFER) {
            desc += "EVENT_PLAY_BUFFER \u64ad\u653e\u7f13\u51b2\u4e2d";
        } else if (this.eventId == EVENT_PLAY_PLAYING) {
            desc += "EVENT_PLAY_PLAYING \u64ad\u653e\u4e2d";
        } else if (this.eventId == EVENT_PLAY_COMPLETE) {
            desc += "EVENT_PLAY_COMPLETE \u64ad\u653e\u5b8c\u6210";
        } else if (this.eventId == EVENT_PLAY_STOP) {
            desc += "EVENT_PLAY_STOP \u64ad\u653e\u505c\u6b62";
        } else if (this.eventId == EVENT_PLAY_PAUSE) {
            desc += "EVENT_PLAY_PAUSE \u64ad\u653e\u6682\u505c";
        } else if (this.eventId == EVENT_PLAY_FAILED) {
            desc += "EVENT_PLAY_FAILED \u64ad\u653e\u5931\u8d25";
        }  else if (this.eventId == EVENT_CACHE_SAVE_START) {
            desc += "EVENT_CACHE_SAVE_START \u7f13\u5b58\u4fdd\u5b58\u5f00\u59cb";
        }  else if (this.eventId == EVENT_CACHE_SAVE_END) {
            desc += "EVENT_CACHE_SAVE_END \u7f13\u5b58\u4fdd\u5b58\u5b8c\u6210";
        }else if (this.eventId == EVENT_CACHE_SAVE_FAILED) {
            desc += "EVENT_CACHE_SAVE_FAILED \u7f13\u5b58\u4fdd\u5b58\u5931\u8d25";
        } else if (this.eventId == EVENT_CACHE_MATCHED) {
            desc += "EVENT_CACHE_MATCHED \u547d\u4e2d\u7f13\u5b58";
        }


        // The code and message are appended only after a label matched, so an unmatched id returns
        // empty even when it carries an error. For example, EVENT_FAILED with code 605302 and
        // message x gives the label, then " 605302", then " x".
        if(!TextUtils.isEmpty(desc) && errorCode != 0){
            desc = desc + " " + errorCode;
        }

        // TextUtils.isEmpty treats null and "" alike, so a null message is skipped rather than
        // printed.
        if(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(message)){
            desc = desc + " " + message;
        }

        return desc;
    }

    /**
     * errorCode keeps its default of 0 here.
     */
    public TTSEvent(int eventId, String sessionId, String message) {
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.message = message;
    }

    /**
     * This full form is also the one copy uses.
     */
    public TTSEvent(int eventId, String sessionId, int errorCode, String message) {
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.errorCode = errorCode;
        this.message = message;
    }


    /**
     * The copy holds eventId, sessionId, errorCode and message, but its info is null because the
     * map is not carried over.
     */
    public TTSEvent copy() {
        return new TTSEvent(this.eventId, this.sessionId, this.errorCode, this.message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getEventId() {
        return eventId;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }

    public String getSessionId() {
        return sessionId;
    }


    /**
     * Returns the getDesc label, which is empty for ids that have no branch there.
     */
    @Override
    public String toString() {
        return getDesc();
    }
}
