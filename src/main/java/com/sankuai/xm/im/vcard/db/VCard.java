/*
 * Plain bean for one row of the common database's vcard table. Getters and setters store and
 * return values without checks, and fields stay null or zero until set.
 */
package com.sankuai.xm.im.vcard.db;

/**
 * A card as the common database keeps it (table "vcard").
 */
public class VCard {
    private String avatarUrl;
    private String bigAvatarUrl;
    private String name;
    /**
     * Numeric id of the card's owner; nothing here checks it or ties it to type.
     */
    private long infoId;
    private int type;
    /**
     * inGroup and status are stored as shorts, so the setters take short values and an int must be
     * cast by the caller.
     */
    private short inGroup;
    private short status;
    private String extension;
    /**
     * A plain number that only the setter changes; nothing here fills or compares it.
     */
    private long updateStamp;
    /**
     * Free text, held as given, with null allowed.
     */
    private String description;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBigAvatarUrl() {
        return bigAvatarUrl;
    }

    public void setBigAvatarUrl(String bigAvatarUrl) {
        this.bigAvatarUrl = bigAvatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getInfoId() {
        return infoId;
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public short getInGroup() {
        return inGroup;
    }

    public void setInGroup(short inGroup) {
        this.inGroup = inGroup;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getUpdateStamp() {
        return updateStamp;
    }

    public void setUpdateStamp(long updateStamp) {
        this.updateStamp = updateStamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
