/*
 * Voice call records response: a total count plus the message list read from the JSON key list.
 */
package com.meituan.like.android.common.network.modules.voicecall;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoiceCallRecordsResponse {
    public int total;
    @SerializedName("list")
    public List<VoiceCallRecordMsg> list;
}
