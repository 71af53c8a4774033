/*
 * Regeneration request body whose @SerializedName annotations fix each Gson JSON key to the
 * field's current name, so renaming a Java field keeps the wire key unchanged.
 */
package com.meituan.like.android.common.network.modules.session;

import com.google.gson.annotations.SerializedName;

/**
 * 重新生成请求体
 */
public class ReqResendModel {
    // 原始消息id
    @SerializedName("msgId")
    public String msgId;
    // agent id
    @SerializedName("agentId")
    public String agentId;
    // 用户Id
    @SerializedName("userId")
    public String userId;
    // dxUserId 统一用户体系之后的 userId
    @SerializedName("dxUserId")
    public String dxUserId;
    // 历史对话
    @SerializedName("historyMsgList")
    public String historyMsgList;

    /**
     * Arguments follow the field order; the history is passed as one preformatted string.
     */
    public ReqResendModel(String msgId, String agentId, String userId, String dxUserId, String historyMsgList) {
        this.msgId = msgId;
        this.agentId = agentId;
        this.userId = userId;
        this.dxUserId = dxUserId;
        this.historyMsgList = historyMsgList;
    }
}
