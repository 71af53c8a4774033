/*
 * Identifies a chat by chat id, peer uid, category, peer app id, channel and a sub id, and
 * converts it to and from a Parcel, a JSON string and a string key. The obtain factories, CREATOR
 * and parse all build an instance through the five-field obtain and then set subId. Every path
 * that sets subId turns null into an empty string, so subId is never null. equals compares all six
 * fields, while getKey and hashCode use only five of them and leave subId out.
 */
package com.sankuai.xm.im.session;

import android.text.TextUtils;

import com.sankuai.xm.im.message.bean.IMMessage;

import org.json.JSONObject;

/**
 * Identifies a chat: the peer (chatId, or a group or public account id), the peer's app, the category
 * (1 peer chat, 2 group, 3 public account) and the business channel. Messages carry the same fields,
 * so a session id can be taken from any message of the session.
 */
public class SessionId implements android.os.Parcelable {
    private long chatId;
    private long peerUid;
    private int category;
    private short peerAppId;
    private short channel;
    /**
     * subId starts empty rather than null, so equals, serialize and writeToParcel meet no null sub
     * id on this class's own paths.
     */
    private String subId = "";

    public SessionId() {
    }

    public static final Creator<SessionId> CREATOR = new Creator<SessionId>() {
        @Override
        public SessionId createFromParcel(android.os.Parcel in) {
            // Fields are read in the exact order writeToParcel writes them, and the shorts are
            // read as ints and cast back. Reordering either side corrupts every field after the
            // change.
            SessionId sid = obtain(in.readLong(), in.readLong(), in.readInt(), (short) in.readInt(), (short) in.readInt());
            String subId = in.readString();
            sid.subId = subId == null ? "" : subId;
            return sid;
        }

        @Override
        public SessionId[] newArray(int size) {
            return new SessionId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(chatId);
        dest.writeLong(peerUid);
        dest.writeInt(category);
        // peerAppId and channel are widened to int for the parcel; createFromParcel narrows them
        // back with a cast.
        dest.writeInt(peerAppId);
        dest.writeInt(channel);
        dest.writeString(subId);
    }

    public static SessionId obtain(long chatId, long peerUid, int category, short peerAppId, short channel) {
        SessionId sid = new SessionId();
        sid.chatId = chatId;
        sid.peerUid = peerUid;
        sid.category = category;
        sid.peerAppId = peerAppId;
        sid.channel = channel;
        return sid;
    }

    public static SessionId obtain(IMMessage msg) {
        if (msg == null) {
            return null;
        }
        // Copies the five key fields from the message. Two messages with the same fields and sub
        // id therefore yield equal ids.
        SessionId sid = obtain(msg.getChatId(), msg.getPeerUid(), msg.getCategory(), msg.getPeerAppId(), msg.getChannel());
        sid.subId = msg.getSubId() == null ? "" : msg.getSubId();
        return sid;
    }

    public static SessionId fromMessage(IMMessage msg) {
        // Same as obtain(IMMessage), including its null result for a null message.
        return obtain(msg);
    }

    /**
     * Reads what {@link #serialize()} wrote; null for an empty or broken string.
     */
    public static SessionId parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Missing keys fall back to 0 through optLong and optInt. A JSON object without chatId
            // therefore parses to an id with chatId 0, which isValid rejects.
            SessionId sid = obtain(obj.optLong("chatId"), obj.optLong("peerUid"), obj.optInt("category"),
                    (short) obj.optInt("peerAppId"), (short) obj.optInt("channel"));
            sid.subId = obj.optString("subId", "");
            return sid;
        } catch (Exception e) {
            return null;
        }
    }

    public String serialize() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("chatId", chatId);
            obj.put("peerUid", peerUid);
            obj.put("category", category);
            obj.put("peerAppId", peerAppId);
            obj.put("channel", channel);
            obj.put("subId", subId);
            return obj.toString();
        } catch (Exception e) {
            // If building the JSON fails, the result is an empty string, which parse turns back
            // into null.
            return "";
        }
    }

    public boolean isValid() {
        // Both tests must pass. chatId 5 with category 0 is invalid, and so is chatId 0 with any
        // category.
        return chatId != 0 && category > 0;
    }

    /**
     * Key of the session in the local database and on the server: the same for every message of the session.
     */
    public String getKey() {
        // subId is not part of the key, so ids that differ only in subId share a key and a hash
        // code without being equal. Example: chatId 12, peerUid 0, category 1, peerAppId 2 and
        // channel 0 give 12_0_1_2_0.
        return chatId + "_" + peerUid + "_" + category + "_" + peerAppId + "_" + channel;
    }

    /**
     * Key under which listeners of this session's messages are filed.
     */
    public String getFilterKey() {
        // Only the channel counts, so every session of one channel shares its listeners. Channel 3
        // gives the key "3", the same string the controllers build with
        // String.valueOf(getChannel()).
        return String.valueOf(channel);
    }

    public long getChatId() {
        return chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public int getCategory() {
        return category;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId == null ? "" : subId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionId)) {
            return false;
        }
        SessionId other = (SessionId) o;
        return chatId == other.chatId && peerUid == other.peerUid && category == other.category
                && peerAppId == other.peerAppId && channel == other.channel && TextUtils.equals(subId, other.subId);
    }

    @Override
    public int hashCode() {
        // Hashing the five-field key stays consistent with equals: equal ids have equal keys, and
        // ids that differ only in subId simply share a hash.
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return "SessionId{" + getKey() + "}";
    }
}
