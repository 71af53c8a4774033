/*
 * Has the same fields, order and URI as IMOppositeSyncReadRes: uid, message UUID and a device type
 * byte. Equal values therefore encode to the same bytes in both classes.
 */
package com.sankuai.xm.base.proto.opposite;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class PubOppositeSyncReadRes extends ProtoBase {
    public long uid;
    //消息uuid
    public String msgUuid;
    public byte deviceType;
    @Override
    public byte[] marshall() {
        setUri(26279982);
        pushInt64(uid);
        pushString(msgUuid);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PPubOppositeSyncReadRes{" +
                "uid=" + uid +
                ", msgUuid=" + msgUuid +
                ", deviceType=" + deviceType +
                '}';
    }

    @Override
    public void unmarshall(byte[] in) {
        super.unmarshall(in);
        // Pops fields in the order marshall pushed them. A new field has to be added at the same
        // position in both methods.
        uid = popInt64();
        msgUuid = popString();
        deviceType = popByte();
    }

    public String getMsgUuid() {
        return msgUuid;
    }
}
