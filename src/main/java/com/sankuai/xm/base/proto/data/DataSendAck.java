/*
 * Wire message for a data-send acknowledgement. marshall writes a type tag, then uid, message ids,
 * business type, terminal type, content bytes and deviceId. unmarshall runs the base class first
 * and then reads the same fields back in the same order.
 */
package com.sankuai.xm.base.proto.data;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

import java.util.Arrays;

public class DataSendAck extends ProtoBase {
    //uid
    public long uid;
    //消息id
    public long[] messageIds;
    //业务类型
    public int type;
    //终端类型
    public byte deviceType;
    //数据
    public byte[] content;


    @Override
    public byte[] marshall() {
        // The tag goes out before any field; unmarshall below does not read it itself.
        writeType(72155157);
        // The read methods take no field name, so position alone decides which value lands in
        // which field, and this write order must match unmarshall exactly.
        writeLong(uid);
        writeLongArray(messageIds);
        writeInt(type);
        writeByte(deviceType);
        writeBytes(content);
        // deviceId is not declared in this class and is written last, after content.
        writeString(deviceId);
        return super.marshall();
    }

    @Override
    public String toString() {
        // content is left out of the text; only the other fields and deviceId appear.
        return "PDataSendAck{" +
                "uid=" + uid +
                ", messageIds=" + Arrays.toString(messageIds) +
                ", type=" + type +
                ", deviceType=" + deviceType +
                ", deviceId=" + deviceId +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        uid = readLong();
        messageIds = readLongArray();
        type = readInt();
        deviceType = readByte();
        content = readBytes();
        deviceId = readString();
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setMessageIds(long[] messageIds) {
        this.messageIds = messageIds;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
