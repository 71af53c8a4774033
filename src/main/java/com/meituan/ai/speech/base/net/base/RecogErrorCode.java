/*
 * Recognition error codes, each a fixed negative code with a message; the recorder and recognizer
 * pass getCode() and getMessage() to callbacks when recording, networking or the server fails.
 */
package com.meituan.ai.speech.base.net.base;

/**
 * 识别错误码
 */
public enum RecogErrorCode {
    NO_RECORD_PERMISSION(-102, "没有录音权限"),
    RECORD_FAILED(-103, "录音失败"),
    NET_ERROR(-104, "网络请求失败"),
    SERVER_ERROR(-105, "服务端返回错误"),
    NO_SPEECH(-106, "没有识别到语音");

    private final int code;
    private final String message;

    RecogErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 错误码
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
