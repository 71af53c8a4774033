/*
 * Wire message for sending data. marshall writes a type tag, then business type, message id, data
 * bytes, channel and deviceId. unmarshall runs the base class first and then reads the fields back
 * in that same order.
 */
package com.sankuai.xm.base.proto.data;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

import java.util.Arrays;

public class DataSendReq extends ProtoBase {
    //业务类型
    public int type;
    //消息id
    public long msgId;
    //数据
    public byte[] data;
    //频道
    public short channel;


    @Override
    public byte[] marshall() {
        writeType(72155137);
        writeInt(type);
        writeLong(msgId);
        writeBytes(data);
        // channel sits between data and deviceId, so any change to this order must be mirrored in
        // unmarshall because reads are positional.
        writeShort(channel);
        writeString(deviceId);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PDataSendReq{" +
                "type=" + type +
                ", msgId=" + msgId +
                ", data=" + Arrays.toString(data) +
                ", channel=" + channel +
                ", deviceId=" + deviceId +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        type = readInt();
        msgId = readLong();
        // this.data is needed because the parameter named data hides the field; without it the
        // read bytes would go to the parameter and the field would stay unset.
        this.data = readBytes();
        channel = readShort();
        deviceId = readString();
    }

    public int getType() {
        return type;
    }

    public long getMsgId() {
        return msgId;
    }

    public byte[] getData() {
        return data;
    }

    public short getChannel() {
        return channel;
    }
}
