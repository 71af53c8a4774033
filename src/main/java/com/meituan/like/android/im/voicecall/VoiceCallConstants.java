/*
 * Shared constants for voice calls: the event names and protocol version used in call messages,
 * the sender roles, the message type tag, and a few fixed numbers.
 */
package com.meituan.like.android.im.voicecall;

/**
 * 通话常量数据
 */
public final class VoiceCallConstants {
    /**
     * 通话消息事件
     */
    public static final String EVENT_CALL = "call";

    /**
     * The string values match the literals passed to VoiceCallHelper.buildMessage for call,
     * call_ack, interrupt and release.
     */
    public static final String EVENT_CALL_ACK = "call_ack";

    public static final String EVENT_INTERRUPT = "interrupt";

    public static final String EVENT_RELEASE = "release";

    public static final String EVENT_FAIL_ESTABLISH = "failedEstablish";

    public static final String EVENT_ESTABLISH = "establish";

    public static final String EVENT_STATUS = "status";

    public static final String EVENT_SERVER_RELEASE = "server_release";

    /**
     * Written into every outgoing event header by VoiceCallHelper.buildMessage.
     */
    public static final double EVENT_VERSION = 1.2;
    /**
     * 通话消息角色
     */
    public static final String ROLE_USER = "user";

    /**
     * Any call-record role other than ROLE_USER is shown as coming from the agent in
     * VoiceCallHelper.handleCallRecords.
     */
    public static final String ROLE_AGENT = "agent";

    /**
     * 语音通话消息扩展类型
     */
    public static final int VOICE_CALL_TYPE = 186;

    public static final int AGORA_UID = 1;

    public static final int VIBRATION_SHORT = 50;

    public static final int VIBRATION_LONG = 100;

}
