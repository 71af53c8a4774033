/*
 * Red packet record of a long id, a short type and a greeting string, written and read in that
 * order with no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class RedPacketInfo extends ProtoBase {
    //红包Id
    public long rpid;
    //类型
    public short type;
    //祝福语
    public String greetings;


    @Override
    public byte[] marshall() {
        writeLong(rpid);
        writeShort(type);
        writeString(greetings);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PRedPacketInfo{" +
                "rpid=" + rpid +
                ", type=" + type +
                ", greetings='" + greetings + '\'' +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        rpid = readLong();
        // readShort must match the writeShort used for type; reading it at another width would
        // misalign the greeting that follows.
        type = readShort();
        greetings = readString();
    }
}
