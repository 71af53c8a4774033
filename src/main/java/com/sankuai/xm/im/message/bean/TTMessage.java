/*
 * Wraps a raw byte payload and two int codes, type and pushType, on an IMMessage whose type the
 * constructor sets to 16.
 */
package com.sankuai.xm.im.message.bean;

public class TTMessage extends IMMessage {
    private byte[] data;
    private int type;
    private int pushType;

    public TTMessage() {
        setMsgType(16);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // The array is stored as given and not copied, so later changes the caller makes to it
        // show through getData.
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

}
