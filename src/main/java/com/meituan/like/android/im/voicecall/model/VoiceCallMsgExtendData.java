package com.meituan.like.android.im.voicecall.model;

import com.meituan.like.android.common.network.modules.voicecall.VoiceCallRecordMsg;

import java.util.List;

/**
 * Extension of a call-record chat message: the RTC session, the call's length in seconds and its last lines.
 */
public class VoiceCallMsgExtendData {
    public String rtcSessionId;
    public int rtcCallDuration;
    public List<VoiceCallRecordMsg> lastMsgList;
}
