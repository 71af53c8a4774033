/*
 * Read-only response holding one long message id, which reads 0 if unset.
 */
package com.meituan.like.android.common.network.modules.session;

public class PreviousMsgIdResponse {
    /**
     * 用户端查询的DxMsgId对应的上一条消息的长整型id
     */
    private long previousDxMsgId;

    public long getPreviousDxMsgId() {
        return previousDxMsgId;
    }
}
