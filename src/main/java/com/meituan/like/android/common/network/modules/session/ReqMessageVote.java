/*
 * Request body built in one step by the constructor; both fields stay public and mutable.
 */
package com.meituan.like.android.common.network.modules.session;

/**
 * 消息点赞/点踩请求体
 */
public class ReqMessageVote {
    // dx 消息 id
    public String dxMsgId;
    // 投票类型
    public int type;

    public ReqMessageVote(String dxMsgId, int type) {
        this.dxMsgId = dxMsgId;
        this.type = type;
    }
}
