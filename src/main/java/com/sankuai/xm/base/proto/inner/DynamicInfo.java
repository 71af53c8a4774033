/*
 * Record of an id, a title and two string payloads. Unlike the data messages it writes no type
 * tag, only the fields, and unmarshall reads them back in the order they were written.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class DynamicInfo extends ProtoBase {
    //Id
    public long id;
    public String title;
    public String dxData;
    public String appData;

    @Override
    public byte[] marshall() {
        writeLong(id);
        writeString(title);
        writeString(dxData);
        writeString(appData);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        // The base class runs first, then the four fields are read in the order marshall wrote
        // them.
        super.unmarshall(data);
        id = readLong();
        title = readString();
        dxData = readString();
        appData = readString();
    }

    @Override
    public String toString() {
        return "PDynamicInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", dxData='" + dxData + '\'' +
                ", appData='" + appData + '\'' +
                '}';
    }
}
