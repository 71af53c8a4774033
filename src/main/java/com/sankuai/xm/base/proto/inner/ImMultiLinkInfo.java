/*
 * Multi-link record of a short count and the links as one string, written and read in that order
 * with no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class ImMultiLinkInfo extends ProtoBase {
    //数量
    public short num;
    //链接列表
    public String links;

    @Override
    public byte[] marshall() {
        // num is written on its own; nothing here checks it against the contents of links.
        writeShort(num);
        writeString(links);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PIMMultiLinkInfo{" +
                "num=" + num +
                ", links=" + links +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        num = readShort();
        links = readString();
    }
}
