/*
 * Read-only holder of a transparent record: its message ids, raw payload bytes, sender uid, cts,
 * source and target app ids and push type. It exposes only getters.
 */
package com.sankuai.xm.coredata.bean;

/**
 * A transparent (TT) record of a public account to the account.
 */
public class ChatRecord {
    private long msgId;
    private String msgUuid;
    private byte[] data;
    private long fromUid;
    private long cts;
    private short fromAppId;
    private short toAppId;
    private int pushType;

    public long getMsgId() {
        return msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getCts() {
        return cts;
    }

    public short getFromAppId() {
        return fromAppId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public int getPushType() {
        return pushType;
    }

}
