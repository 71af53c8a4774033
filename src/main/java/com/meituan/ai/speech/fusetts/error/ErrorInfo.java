/*
 * Plain holder pairing a numeric error code with its message.
 */
package com.meituan.ai.speech.fusetts.error;

public class ErrorInfo {

    public int code;
    public String message;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.message = msg;
    }
}
