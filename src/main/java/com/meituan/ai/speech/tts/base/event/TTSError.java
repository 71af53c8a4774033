/*
 * Mutable pair of an integer error code and a message, with both public fields set by the
 * constructor.
 */
package com.meituan.ai.speech.tts.base.event;

public class TTSError {
    public int errorCode;
    public String errorMessage;

    public TTSError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

}
