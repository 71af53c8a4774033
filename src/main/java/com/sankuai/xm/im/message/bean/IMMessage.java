/*
 * Keeps every envelope field as a private value behind a getter and a setter that assign without
 * any check. The helper methods read and write those same fields: setSessionId fills the chat
 * fields from a session object, copyFrom and copyTo move field values between two instances by
 * reflection, and appendExtension parses, merges and rewrites the JSON text held in extension.
 * Subclasses call setMsgType in their constructors, so the type of a message follows from its
 * class unless a caller changes it later.
 */
package com.sankuai.xm.im.message.bean;

/**
 * A chat message of the IM SDK. Subclasses add the content of one msgType; the fields here are the envelope that the
 * server and the local database keep for every message.
 */
public class IMMessage {
    private long msgId;
    private String msgUuid;
    private int msgType;
    private int category;
    private long chatId;
    private long peerUid;
    private long fromUid;
    private long toUid;
    private short fromAppId;
    private short toAppId;
    private short peerAppId;
    private short channel;
    private int pubCategory;
    private long sts;
    private long cts;
    private int msgStatus;
    private int msgSeqid;
    private String fromName;
    /**
     * Starts as an empty string rather than null, so a fresh message returns "" from getExtension
     * and appendExtension treats it as an empty JSON object.
     */
    private String extension = "";
    private String compatibleContent;
    private int msgOppositeStatus;
    private int direction;
    private int errorCode;
    private String SID;
    private long fromPubId;
    private String fromPubName;
    private byte msgSource;
    private String groupName;
    private String compatible;
    private String subId;
    private boolean receipt;
    private int fileStatus;
    private long sessionStartTime;
    private String belongDeviceId;

    /**
     * Leaves msgType at 0; the subclasses set their own code in their constructors.
     */
    public IMMessage() {
    }

    /**
     * Sets only the type; every other field keeps its Java default (0, false or null), except
     * extension, which is "".
     */
    public IMMessage(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public short getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(short fromAppId) {
        this.fromAppId = fromAppId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public int getPubCategory() {
        return pubCategory;
    }

    public void setPubCategory(int pubCategory) {
        this.pubCategory = pubCategory;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getMsgSeqid() {
        return msgSeqid;
    }

    public void setMsgSeqid(int msgSeqid) {
        this.msgSeqid = msgSeqid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCompatibleContent() {
        return compatibleContent;
    }

    public void setCompatibleContent(String compatibleContent) {
        this.compatibleContent = compatibleContent;
    }

    public int getMsgOppositeStatus() {
        return msgOppositeStatus;
    }

    public void setMsgOppositeStatus(int msgOppositeStatus) {
        this.msgOppositeStatus = msgOppositeStatus;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public long getFromPubId() {
        return fromPubId;
    }

    public void setFromPubId(long fromPubId) {
        this.fromPubId = fromPubId;
    }

    public String getFromPubName() {
        return fromPubName;
    }

    public void setFromPubName(String fromPubName) {
        this.fromPubName = fromPubName;
    }

    public byte getMsgSource() {
        return msgSource;
    }

    public void setMsgSource(byte msgSource) {
        this.msgSource = msgSource;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCompatible() {
        return compatible;
    }

    public void setCompatible(String compatible) {
        this.compatible = compatible;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getBelongDeviceId() {
        return belongDeviceId;
    }

    public void setBelongDeviceId(String belongDeviceId) {
        this.belongDeviceId = belongDeviceId;
    }

    /**
     * Copies the envelope and, when both are of one class, the content fields too.
     */
    /** Places the message in the given session: its peer, category, app and channel. */
    public void setSessionId(com.sankuai.xm.im.session.SessionId sessionId) {
        // A null session leaves the message as it was.
        if (sessionId == null) {
            return;
        }
        // These six setters overwrite the chat fields in place; the other envelope fields, such as
        // fromUid or sts, are left untouched.
        setChatId(sessionId.getChatId());
        setPeerUid(sessionId.getPeerUid());
        setCategory(sessionId.getCategory());
        setPeerAppId(sessionId.getPeerAppId());
        setChannel(sessionId.getChannel());
        setSubId(sessionId.getSubId());
    }

    /**
     * Copies, field by field, every class that both messages share in their hierarchies. Example:
     * copying an ImageMessage into a MediaMessage skips ImageMessage's own fields because that
     * class is not an ancestor of MediaMessage, then copies the fields of MediaMessage and
     * IMMessage; fields the target's class has but other's class lacks are not touched. A null
     * other does nothing.
     */
    public void copyFrom(IMMessage other) {
        if (other == null) {
            return;
        }
        // The walk starts at the runtime class of other, not at the declared type, so subclass
        // fields take part when both sides are of that subclass.
        Class<?> c = other.getClass();
        while (c != null && c != Object.class) {
            // A class is copied only if this object is an instance of it, so f.set never writes a
            // field into an object that lacks it.
            if (c.isAssignableFrom(getClass())) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    // Static fields belong to the class, not to either message, so they are
                    // skipped.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    try {
                        // All the fields are private, so reflection must open them before get and
                        // set can work.
                        f.setAccessible(true);
                        // The copy is shallow: strings and arrays such as byte payloads are shared
                        // by reference between the two messages afterwards.
                        f.set(this, f.get(other));
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
            // Moves one level up; the loop ends once it reaches Object or a null superclass.
            c = c.getSuperclass();
        }
    }

    /**
     * Copies this message into target (see {@link #copyFrom}).
     */
    public void copyTo(IMMessage target) {
        // The direction is the reverse of copyFrom: this message is the source and target is
        // overwritten; a null target is ignored.
        if (target != null) {
            target.copyFrom(this);
        }
    }

    /**
     * Adds the entries to the message's extension (a JSON object), replacing keys it already has.
     */
    public void appendExtension(java.util.Map<String, Object> entries) {
        // With no entries the extension is left exactly as it was, so an empty extension stays ""
        // and does not become "{}".
        if (entries == null || entries.isEmpty()) {
            return;
        }
        org.json.JSONObject obj;
        try {
            // An empty or null extension starts a new object; otherwise the current text is parsed
            // so existing keys survive the merge.
            obj = extension == null || extension.isEmpty() ? new org.json.JSONObject() : new org.json.JSONObject(extension);
        } catch (org.json.JSONException e) {
            // Text that is not a JSON object is dropped here and replaced by a new object holding
            // only the entries.
            obj = new org.json.JSONObject();
        }
        // Example: an extension of {"a":1} merged with a=2 and b="x" ends up holding a as 2 and b
        // as "x".
        for (java.util.Map.Entry<String, Object> e : entries.entrySet()) {
            try {
                // put replaces a key already present; wrap turns maps and collections into nested
                // JSON. An entry that put rejects, such as a null key, is skipped while the rest
                // are still added.
                obj.put(e.getKey(), org.json.JSONObject.wrap(e.getValue()));
            } catch (org.json.JSONException ignored) {
            }
        }
        // The extension is rewritten from the object, so any old formatting or whitespace in the
        // text is lost.
        extension = obj.toString();
    }

    /**
     * Gives the four fields that identify the message and its chat as one short line.
     */
    public String keyParamToString() {
        return "msgUuid=" + msgUuid + ", msgId=" + msgId + ", category=" + category + ", chatId=" + chatId;
    }

    @Override
    public String toString() {
        // Starts with the runtime class name, so an image message prints as
        // ImageMessage{msgId=..., ...}; only eight of the envelope fields appear.
        return getClass().getSimpleName() + "{msgId=" + msgId + ", msgUuid=" + msgUuid + ", msgType=" + msgType
                + ", chatId=" + chatId + ", fromUid=" + fromUid + ", toUid=" + toUid + ", sts=" + sts
                + ", msgStatus=" + msgStatus + "}";
    }

}
