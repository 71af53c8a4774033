/*
 * Body of a VoiceCallEvent; it only wraps the signal's data payload.
 */
package com.meituan.like.android.im.voicecall.model;

public class VoiceCallEventBody {
    public VoiceCallEventData data;
}
