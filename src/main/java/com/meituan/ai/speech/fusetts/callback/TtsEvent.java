/*
 * Carries one TTS SDK event: a numeric code from the grouped constants below, an optional label,
 * an integer argument and a message, plus an open extras map. The hundreds digit groups the codes:
 * 1xx for initialisation, 2xx for calls, 3xx for task outcomes, and 4xx for synthesis, playback
 * and cache. buildMessage, which toString also uses, renders the event as the constant's name and
 * a short description, followed by the argument and the message.
 */
package com.meituan.ai.speech.fusetts.callback;

import android.text.TextUtils;

import java.util.Map;

/**
 * Csp TTS 通用事件类
 */

public class TtsEvent {
    /**
     * No constructor sets this map, so it stays null until a caller assigns it.
     */
    public Map<String, Object> extras;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    // 定义事件类型
    // 1xx:初始化结果
    // 2xx:调用结果
    // 3xx:任务执行结果
    // 4xx:合成事件，获取合成数据的状态

    // 初始化事件
    public static final int EVENT_INIT_START = 111;
    public static final int EVENT_INIT_COMPLETE = 112;
    public static final int EVENT_INIT_FAILED = 113;

    // 请求事件
    public static final int EVENT_START = 211;
    public static final int EVENT_STOP = 212;
    public static final int EVENT_PAUSE = 213;
    public static final int EVENT_RESUME = 214;

    // 任务事件
    public static final int EVENT_COMPLETED = 311;
    public static final int EVENT_STOPPED = 312;
    public static final int EVENT_FAILED = 313;
    /**
     * Belongs to the task group but falls outside its 31x run of numbers.
     */
    public static final int EVENT_TASK_RESTART = 323;

    // 合成结果
    public static final int EVENT_SYNTHESIS_START = 411;
    public static final int EVENT_SYNTHESIS_COMPLETE = 412;
    public static final int EVENT_SYNTHESIS_DATA = 413;
    public static final int EVENT_SYNTHESIS_FAILED = 414;
    /**
     * Listed with the synthesis results but numbered in the 43x cache range.
     */
    public static final int EVENT_CACHE_MATCHED = 434;

    // 播放事件
    public static final int EVENT_PLAY_READY = 421;
    public static final int EVENT_PLAY_START = 422;
    public static final int EVENT_PLAY_BUFFER = 423;
    public static final int EVENT_PLAY_STOP = 424;
    public static final int EVENT_PLAY_PAUSE = 425;
    public static final int EVENT_PLAY_COMPLETE = 426;
    public static final int EVENT_PLAY_FAILED = 427;
    public static final int EVENT_PLAY_PROGRESS = 428;

    // 缓存事件
    public static final int EVENT_CACHE_SAVE_START = 431;
    public static final int EVENT_CACHE_SAVE_END = 432;
    public static final int EVENT_CACHE_SAVE_FAILED = 433;

    public int code;
    public String message;

    public int getArg() {
        return arg;
    }

    /**
     * Zero means no argument, and buildMessage leaves it out of the text.
     */
    public int arg = 0;

    public String getLabel() {
        return label;
    }

    /**
     * Stored and returned by getLabel but never part of buildMessage's output.
     */
    public String label;

    /**
     * Delegates with an empty label, so the label is not null through this path.
     */
    public TtsEvent(int code, String message) {
        this(code, "", message);
    }

    public TtsEvent(int code, String label, String message) {
        this.code = code;
        this.label = label;
        this.message = message;
    }

    /**
     * The only constructor that sets arg; the others leave it at 0.
     */
    public TtsEvent(int code, String label, int arg, String message) {
        this.code = code;
        this.label = label;
        this.arg = arg;
        this.message = message;
    }

    @Override
    public String toString() {
        return buildMessage();
    }

    public final String buildMessage() {
        String msg = "";
        // Each known code maps to one fixed name-plus-description string; any other code leaves
        // msg empty.
        if (this.code == EVENT_INIT_START) {
            msg += "EVENT_INIT_START 初始化开始";
        } else if (this.code == EVENT_INIT_COMPLETE) {
            msg += "EVENT_INIT_COMPLETE 初始化完成";
        } else if (this.code == EVENT_INIT_FAILED) {
            msg += "EVENT_INIT_FAILED 初始化失败";
        } else if (this.code == EVENT_START) {
            msg += "EVENT_START 调用开始";
        } else if (this.code == EVENT_STOP) {
            msg += "EVENT_STOP 调用停止";
        } else if (this.code == EVENT_PAUSE) {
            msg += "EVENT_PAUSE 调用暂停";
        } else if (this.code == EVENT_RESUME) {
            msg += "EVENT_RESUME 调用重播";
        } else if (this.code == EVENT_COMPLETED) {
            msg += "EVENT_COMPLETED 完成事件";
        } else if (this.code == EVENT_STOPPED) {
            msg += "EVENT_STOPPED 取消事件";
        } else if (this.code == EVENT_FAILED) {
            msg += "EVENT_FAILED 失败事件";
        } else if (this.code == EVENT_TASK_RESTART) {
            msg += "EVENT_TASK_RESTART 任务重新开始";
        } else if (this.code == EVENT_SYNTHESIS_START) {
            msg += "EVENT_SYNTHESIS_START 合成开始";
        } else if (this.code == EVENT_SYNTHESIS_COMPLETE) {
            msg += "EVENT_SYNTHESIS_COMPLETE 合成完成";
        } else if (this.code == EVENT_SYNTHESIS_DATA) {
            msg += "EVENT_SYNTHESIS_DATA 合成数据";
        } else if (this.code == EVENT_SYNTHESIS_FAILED) {
            msg += "EVENT_SYNTHESIS_FAILED 合成数据失败";
        } else if (this.code == EVENT_PLAY_READY) {
            msg += "EVENT_PLAY_READY 播放Ready";
        } else if (this.code == EVENT_PLAY_START) {
            msg += "EVENT_PLAY_START 播放开始";
        } else if (this.code == EVENT_PLAY_BUFFER) {
            msg += "EVENT_PLAY_BUFFER 播放缓冲中";
        } else if (this.code == EVENT_PLAY_PROGRESS) {
            msg += "EVENT_PLAY_PROGRESS 播放中";
        } else if (this.code == EVENT_PLAY_COMPLETE) {
            msg += "EVENT_PLAY_COMPLETE 播放完成";
        } else if (this.code == EVENT_PLAY_STOP) {
            msg += "EVENT_PLAY_STOP 播放停止";
        } else if (this.code == EVENT_PLAY_PAUSE) {
            msg += "EVENT_PLAY_PAUSE 播放暂停";
        } else if (this.code == EVENT_PLAY_FAILED) {
            msg += "EVENT_PLAY_FAILED 播放失败";
        } else if (this.code == EVENT_CACHE_SAVE_START) {
            msg += "EVENT_CACHE_SAVE_START 缓存保存开始";
        } else if (this.code == EVENT_CACHE_SAVE_END) {
            msg += "EVENT_CACHE_SAVE_END 缓存保存完成";
        } else if (this.code == EVENT_CACHE_SAVE_FAILED) {
            msg += "EVENT_CACHE_SAVE_FAILED 缓存保存失败";
        } else if (this.code == EVENT_CACHE_MATCHED) {
            msg += "EVENT_CACHE_MATCHED 命中缓存";
        }

        // Arg and message are only appended when the code was recognised, so an unknown code
        // yields an empty string whatever its other fields hold. Example: code 428 with arg 50 and
        // message "ok" gives the play-progress text, then " 50", then " ok".
        if (!TextUtils.isEmpty(msg)) {
            if (this.arg != 0) {
                msg += " " + this.arg;
            }
        }

        // An empty or null message is skipped, so no trailing space is added.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(this.message)) {
            msg += " " + this.message;
        }
        return msg;
    }
}
