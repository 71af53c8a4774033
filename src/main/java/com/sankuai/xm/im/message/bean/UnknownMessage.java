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

    /**
     * What to show for a message this version cannot show: the text its sender gave for old clients.
     */
    public String getFallbackText() {
        return getCompatibleContent() == null ? "" : getCompatibleContent();
    }

}
