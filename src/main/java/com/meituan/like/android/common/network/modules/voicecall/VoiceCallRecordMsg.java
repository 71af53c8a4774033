/*
 * One voice call record message, made of a role string and its text content.
 */
package com.meituan.like.android.common.network.modules.voicecall;

public class VoiceCallRecordMsg {
    public String role;
    public String content;
}
