/*
 * Location record of latitude and longitude as ints plus a description name, written and read in
 * that order with no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class GpsInfo extends ProtoBase {
    //纬度
    public int latitude;
    //经度
    public int longitude;
    //描述
    public String name;

    @Override
    public byte[] marshall() {
        // Coordinates are stored as ints, and this class applies no scaling when writing or
        // reading them.
        writeInt(latitude);
        writeInt(longitude);
        writeString(name);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PGPSInfo{" + "uri='" + getUri() +
                "'latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        latitude = readInt();
        longitude = readInt();
        name = readString();
    }
}
