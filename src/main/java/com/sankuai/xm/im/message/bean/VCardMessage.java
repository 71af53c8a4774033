/*
 * Holds a card message that names an account by uid, name and account string, plus two short
 * codes, type and subType. The constructor sets the message type to 10, and the accessors do no
 * checks.
 */
package com.sankuai.xm.im.message.bean;

public class VCardMessage extends IMMessage {
    /**
     * subType and type are separate fields with their own accessors; setting one leaves the other
     * unchanged, and both default to 0.
     */
    private short subType;
    private long uid;
    private String name;
    private String account;
    private short type;

    public VCardMessage() {
        setMsgType(10);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getSubType() {
        return subType;
    }

    public void setSubType(short subType) {
        this.subType = subType;
    }

}
