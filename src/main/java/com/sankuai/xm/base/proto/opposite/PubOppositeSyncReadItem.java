/*
 * Encodes and decodes a read-sync entry for one chat that names a single peer by uid instead of
 * listing message IDs. The fields are the chat ID, a type byte, the peer uid, the peer app ID, a
 * channel and sts as a 64-bit value. Setters prepare an outgoing entry, and getters read back a
 * decoded one. marshall and unmarshall keep the same six-field order.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class PubOppositeSyncReadItem extends ProtoBase {
    //chat_id
    public long chatId;
    public byte type;
    public long peerUid;
    //对端appid
    public short peerAppId;
    //channel
    public short channel;
    public long sts;

    @Override
    public byte[] marshall() {
        setUri(26869817);
        pushInt64(chatId);
        pushByte(type);
        /*peer_uid*/pushInt64(peerUid);
        /*peer_app_id*/pushShort(peerAppId);
        /*channel*/pushShort(channel);
        /*sts*/pushInt64(sts);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PPubOppositeSyncReadItem{" +
                "chatId=" + chatId +
                ", type=" + type +
                ", peerUid=" + peerUid +
                ", peerAppId=" + peerAppId +
                ", channel=" + channel +
                ", sts=" + sts +
                '}';
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        chatId = popInt64();
        type = popByte();
        // Popped as a 64-bit value right after the type byte, which is its position in marshall.
        peerUid = popInt64(); // uid
        peerAppId = popShort();
        channel = popShort();
        sts = popInt64();
    }

    public short getChannel() {
        return channel;
    }

    public long getChatId() {
        return chatId;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public long getSts() {
        return sts;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
