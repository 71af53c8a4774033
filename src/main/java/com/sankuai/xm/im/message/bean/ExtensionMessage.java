/*
 * Carries one string of data on top of the envelope, with msgType 18.
 */
package com.sankuai.xm.im.message.bean;

public class ExtensionMessage extends IMMessage {
    private String data;

    public ExtensionMessage() {
        setMsgType(18);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
