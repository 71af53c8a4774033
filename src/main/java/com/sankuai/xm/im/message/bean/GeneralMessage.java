/*
 * Carries an int type, a byte payload and a summary string on top of the envelope, with msgType
 * 17.
 */
package com.sankuai.xm.im.message.bean;

public class GeneralMessage extends IMMessage {
    private int type;
    private byte[] data;
    private String summary;

    public GeneralMessage() {
        setMsgType(17);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The array is kept by reference, not copied, so edits to the caller's array change this
     * message's data.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
