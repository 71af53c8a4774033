/*
 * Mutable parameter bag for regenerating one agent message, pairing the original message with the
 * chosen generated candidate, its list index and slot, the history as one string and a user-edit
 * flag; every field is public.
 */
package com.meituan.like.android.common.network.modules.resend;

public class ResendParams {
    /**
     * 用户id
     */
    public String userId;
    /**
     * agentId
     */
    public String agentId;
    /**
     * 原始消息id
     */
    public String oldAgentMsgId;
    /**
     * 原始消息content
     */
    public String oldAgentMsgContent;
    /**
     * 生成消息列表index
     */
    public int generateMsgIndex;
    /**
     * 历史消息列表
     */
    public String historyMsgList;
    /**
     * 新生成的消息content
     */
    public String newAgentMsgContent;
    /**
     * 新生成的消息slotId
     */
    public String msgSlotId;
    /**
     * dx统一用户id
     */
    public String dxUserId;
    /**
     * 是否用户进行了编辑
     */
    public boolean userEditFlag;
}
