package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TtsStateEventResponse {
    public int eventId;
    public String message;
    public String sessionId;
    public int errorCode;
    public String errorMsg;
}
