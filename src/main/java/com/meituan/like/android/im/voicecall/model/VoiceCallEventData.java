package com.meituan.like.android.im.voicecall.model;

/**
 * Payload of a voice-call signal. The client fills the call fields (agent, call id, token, device); the server
 * answers with the RTC session and its app id and token, the agent's state, or a message for a release.
 */
public class VoiceCallEventData {
    public String agentId;
    public String pubId;
    public String callId;
    public String token;
    public String deviceId;
    public String feedItemId;
    public String callSource;
    public String sessionId;
    public int status;
    public String appId;
    public String agoraToken;
    public String agentStatus;
    public String msg;
}
