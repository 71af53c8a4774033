/*
 * Three-string record of category, type and name, which marshall writes in that order with no type
 * tag and unmarshall reads back in the same order.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class EmotionInfo extends ProtoBase {
    public String category;
    public String type;
    public String name;


    @Override
    public byte[] marshall() {
        writeString(category);
        writeString(type);
        writeString(name);
        return super.marshall();
    }

    @Override
    public String toString() {
        // The text leads with getUri() from the base class, followed by the three fields.
        return "PEmotionInfo{" + "uri='" + getUri() +
                "'category='" + category + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        category = readString();
        type = readString();
        name = readString();
    }
}
