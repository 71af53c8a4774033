/*
 * Encodes and decodes a short response that holds a uid, a message UUID and a device type byte, in
 * that order, under its own URI. Only the UUID has a getter.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class IMOppositeSyncReadRes extends ProtoBase {
    public long uid;
    //消息uuid
    public String msgUuid;
    public byte deviceType;

    @Override
    public byte[] marshall() {
        setUri(26279982);
        // unmarshall pops these same three fields in exactly this order.
        pushInt64(uid);
        pushString(msgUuid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PIMOppositeSyncReadRes{" +
                "uid=" + uid +
                ", msgUuid=" + msgUuid +
                ", deviceType=" + deviceType +
                '}';
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        uid = popInt64();
        msgUuid = popString();
        deviceType = popByte();
    }

    public String getMsgUuid() {
        return msgUuid;
    }
}
