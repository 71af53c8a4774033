package com.sankuai.xm.im.message.bean;

public class TTMessage extends IMMessage {
    private byte[] message;
    private int type;

    public TTMessage() {
        setMsgType(16);
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
