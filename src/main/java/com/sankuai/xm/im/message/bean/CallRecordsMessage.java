/*
 * Carries the text of a call record message on top of the IMMessage envelope.
 */
package com.sankuai.xm.im.message.bean;

public class CallRecordsMessage extends IMMessage {
    private String text;

    public CallRecordsMessage() {
        // Every new instance reports msgType 13 until changed.
        setMsgType(13);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
