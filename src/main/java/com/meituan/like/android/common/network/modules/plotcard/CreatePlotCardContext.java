/*
 * Fields are private and only written through setters, with no getter in the class; messageType
 * takes the codes noted above it, and other values are not checked.
 */
package com.meituan.like.android.common.network.modules.plotcard;

/**
 * 创建剧情卡时带上的一条对话上下文
 */
public class CreatePlotCardContext {
    // 1: 当前用户发送, 2: 对方发送
    private int messageType;
    private String text;
    private String msgId;
    private long timestamp;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
