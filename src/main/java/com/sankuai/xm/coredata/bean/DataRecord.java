/*
 * Mutable holder of one data-channel record. DataMessageProcessor fills it field by field when
 * parsing received records, and sets msgId and cts on a sent record once the server accepts it.
 * toString summarises it for logs with the payload size instead of its bytes.
 */
package com.sankuai.xm.coredata.bean;

/**
 * A record of the data channel: a payload of a type for one account, carried by the IM server without
 * being stored as a chat message.
 */
public class DataRecord {
    private long msgId;
    private String msgUuid;
    private int type;
    /**
     * A short; the processor narrows the JSON channel value by a cast before storing it here.
     */
    private short channel;
    private byte[] message;
    private long cts;
    private long fromUid;
    private long toUid;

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

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public byte[] getMessage() {
        return message;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show in this record.
     */
    public void setMessage(byte[] message) {
        this.message = message;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    @Override
    public String toString() {
        // A null message prints as size=0; a 12-byte payload prints size=12.
        return "DataRecord{type=" + type + ", msgId=" + msgId + ", channel=" + channel + ", fromUid=" + fromUid
                + ", toUid=" + toUid + ", size=" + (message == null ? 0 : message.length) + "}";
    }

}
