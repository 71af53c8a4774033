package com.sankuai.xm.im.vcard.entity;

/**
 * The card of a user or public account: id (with sub id), kind, name and avatar.
 */
public class VCard {
    public long id;
    public String subId = "";
    public int type;
    public String name;
    public String avatarUrl;
}
