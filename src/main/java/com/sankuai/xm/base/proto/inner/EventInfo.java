/*
 * Event record holding a type and a description string, written and read in that order with no
 * type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class EventInfo extends ProtoBase {
    //事件类型
    public String type;
    //事件描述
    public String text;

    @Override
    public byte[] marshall() {
        writeString(type);
        writeString(text);
        return super.marshall();
    }

    @Override
    public String toString() {
        // The text begins with getUri() from the base class.
        return "PEventInfo{" + "uri='" + getUri() +
                "'type='" + type + '\'' +
                ", text='" + text + '\'' +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        type = readString();
        text = readString();

    }
}
