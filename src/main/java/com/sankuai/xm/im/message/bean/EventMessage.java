/*
 * Carries the text of an event message and an int event type, beside msgType 12.
 */
package com.sankuai.xm.im.message.bean;

public class EventMessage extends IMMessage {
    private String text;
    private int eventType;

    public EventMessage() {
        setMsgType(12);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * eventType is kept apart from msgType; setting one leaves the other as it was.
     */
    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

}
