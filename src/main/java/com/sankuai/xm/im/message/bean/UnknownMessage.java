package com.sankuai.xm.im.message.bean;

public class UnknownMessage extends IMMessage {
    private String reason;

    public UnknownMessage() {
        setMsgType(0);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
