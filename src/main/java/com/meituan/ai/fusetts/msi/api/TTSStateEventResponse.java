/*
 * Payload of each onTTSStateEvent event, filled by toStateEventResponse from one TTSEvent; message
 * and errorMsg hold the same text.
 */
package com.meituan.ai.fusetts.msi.api;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TTSStateEventResponse {
    public int eventId;

    public String message;

    public String sessionId;

    public int errorCode;

    public String errorMsg;
}
