/*
 * Rollback request body filled in one constructor call with the original message, the agent, both
 * user ids and two lists of message ids to roll back. Gson annotations fix each JSON key to the
 * field name.
 */
package com.meituan.like.android.common.network.modules.session;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 回滚消息体
 */
public class ReqRollbackModel {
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
    @SerializedName("rollbackDxMsgIdList")
    public List<String> rollbackDxMsgIdList;
    @SerializedName("rollbackRtcDxMsgIdList")
    public List<String> rollbackRtcDxMsgIdList;

    /**
     * Both lists are stored by reference without copying, so later changes the caller makes to
     * them show up in this body.
     */
    public ReqRollbackModel(String msgId, String agentId, String userId, String dxUserId, List<String> rollbackDxMsgIdList, List<String> rollbackRtcDxMsgIdList) {
        this.msgId = msgId;
        this.agentId = agentId;
        this.userId = userId;
        this.dxUserId = dxUserId;
        this.rollbackDxMsgIdList = rollbackDxMsgIdList;
        this.rollbackRtcDxMsgIdList = rollbackRtcDxMsgIdList;
    }
}
