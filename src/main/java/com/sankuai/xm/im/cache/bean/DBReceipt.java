package com.sankuai.xm.im.cache.bean;

/**
 * The receipt state of a sent message: how many of its receivers read it.
 */
public class DBReceipt {
    private String msgUuid;
    private int readCount;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
