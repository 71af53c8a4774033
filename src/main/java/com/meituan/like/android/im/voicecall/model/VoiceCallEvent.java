package com.meituan.like.android.im.voicecall.model;

/**
 * A voice-call signal sent over the IM data channel, as JSON: {"header": {...}, "body": {"data": {...}}}.
 */
public class VoiceCallEvent {
    public VoiceCallEventHeader header;
    public VoiceCallEventBody body;
}
