/*
 * Request body naming an agent, conversation and message, with an int pin flag.
 */
package com.meituan.like.android.common.network.modules.session;

public class ReqMessagePin {
    // 会话 id
    public String pubId;
    // dx 消息 id
    public String dxMsgId;
    // 置顶标识
    public int pin;
    // agent id
    public String agentId;

    /**
     * agentId is the first argument, though it is declared last.
     */
    public ReqMessagePin(String agentId, String pubId, String dxMsgId, int pin) {
        this.pubId = pubId;
        this.dxMsgId = dxMsgId;
        this.pin = pin;
        this.agentId = agentId;
    }
}
