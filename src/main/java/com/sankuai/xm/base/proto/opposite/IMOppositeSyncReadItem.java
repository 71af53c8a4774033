/*
 * Encodes and decodes one read-sync entry for a single chat. The entry holds the chat ID, a type
 * byte, the peer app ID, a channel and a list of message IDs. Setters fill the fields before
 * marshall, and getters expose them after unmarshall. The message IDs travel last, as one array of
 * 64-bit integers.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

import java.util.Arrays;

public class IMOppositeSyncReadItem extends ProtoBase {
    //chat_id
    public long chatId;
    public byte type;
    //对端appid
    public short peerAppId;
    public short channel;
    /**
     * Holds all message IDs of this entry. The array is stored and returned by reference, not
     * copied.
     */
    public long[] msgIds;

    @Override
    public byte[] marshall() {
        setUri(26279981);
        pushInt64(chatId);
        // type is held as a Java byte, so only values from -128 to 127 can be carried.
        pushByte(type);
        /*peer_app_id*/pushShort(peerAppId);
        /*channel*/pushShort(channel);
        /*msg_ids*/pushInt64Array(msgIds);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PIMOppositeSyncReadItem{" +
                "chatId=" + chatId +
                ", type=" + type +
                ", peerAppId=" + peerAppId +
                ", channel=" + channel +
                ", msgIds=" + Arrays.toString(msgIds) +
                '}';
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        chatId = popInt64();
        type = popByte();
        peerAppId = popShort();
        channel = popShort();
        msgIds = popInt64Array();
    }

    public short getChannel() {
        return channel;
    }

    public long getChatId() {
        return chatId;
    }

    public long[] getMsgIds() {
        return msgIds;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
