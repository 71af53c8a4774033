/*
 * Link card with title, image, body text and jump link, all strings, written and read in that
 * order with no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class ImLinkInfo extends ProtoBase {
    //标题
    public String title;
    //图片
    public String image;
    //正文
    public String content;
    //跳转链接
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
        // Unlike several sibling records, this text does not include getUri().
        return "PIMLinkInfo{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", content='" + content + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // Each read is positional, so swapping two of these lines would put one string into
        // another's field with no error, since all four are strings.
        title = readString();
        image = readString();
        content = readString();
        link = readString();
    }
}
