/*
 * Notice record of title, icon URL, body and link strings, with the same field order in marshall
 * and unmarshall and no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class NoticeInfo extends ProtoBase {
    //标题
    public String title;
    //图标url
    public String image;
    //正文
    public String content;
    //url
    public String link;

    @Override
    public byte[] marshall() {
        writeString(title);
        writeString(image);
        writeString(content);
        writeString(link);
        return super.marshall();
    }

    @Override
    public String toString() {
        // String.format prints a null field as the text null; for example, a null link shows as
        // link='null'.
        return String.format("PNotice{title=\'%s', image=\'%s', content=\'%s', link=\'%s'}", title, image, content, link);
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        title = readString();
        image = readString();
        content = readString();
        link = readString();
    }
}
