/*
 * Generic carrier of a byte array, an int type and a summary string, serialized in that order with
 * no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

import java.util.Arrays;

public class GeneralInfo extends ProtoBase {
    //通用载体
    public byte[] data;
    public int type;
    public String summary;

    @Override
    public byte[] marshall() {
        writeBytes(data);
        writeInt(type);
        writeString(summary);
        return super.marshall();
    }

    @Override
    public String toString() {
        // data appears through Arrays.toString, one decimal per byte; for example, bytes 1 and 2
        // show as [1, 2].
        return "PGeneralInfo{" + "uri='" + getUri() +
                "'data='" + Arrays.toString(data) + '\'' +
                "type='" + type +
                "summary='" + summary + '\'' +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // this.data makes the read bytes go to the field rather than to the data parameter.
        this.data = readBytes();
        type = readInt();
        summary = readString();
    }
}
