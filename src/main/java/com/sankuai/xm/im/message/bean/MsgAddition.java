package com.sankuai.xm.im.message.bean;

/**
 * An addition of a message (streamed text chunks, pins, votes): its data, kept per message id; a newer
 * addition (by sts) of a message replaces the older.
 */
public class MsgAddition {
    private long msgId;
    private String msgUuid;
    private int type;
    private String additionData;
    private long sts;
    private short channel;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdditionData() {
        return additionData;
    }

    public void setAdditionData(String additionData) {
        this.additionData = additionData;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public boolean valid() {
        return msgId > 0 && additionData != null;
    }

}
