/*
 * Holds an emotion's group, type and name as plain strings on top of the envelope, with msgType
 * set to 11.
 */
package com.sankuai.xm.im.message.bean;

public class EmotionMessage extends IMMessage {
    private String group;
    private String type;
    private String name;

    public EmotionMessage() {
        setMsgType(11);
    }

    /**
     * This string type is separate from the int msgType of the envelope.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

}
