package com.sankuai.xm.im.vcard;

/**
 * Which card to get: the id, channel and session category it belongs to, and a sub id.
 */
public class VCardQuery {
    private long id;
    private short channel;
    private int category;
    private String subId = "";

    public static VCardQuery of(long id, short channel, int category) {
        VCardQuery q = new VCardQuery();
        q.id = id;
        q.channel = channel;
        q.category = category;
        return q;
    }

    public long getId() {
        return id;
    }

    public short getChannel() {
        return channel;
    }

    public int getCategory() {
        return category;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId == null ? "" : subId;
    }
}
