/*
 * Holds a message made of a count, a title, a content text, an image and a link, each read and
 * written through plain getters and setters that do no checks. The constructor sets the message
 * type to 7, and the other fields stay null or zero until they are set.
 */
package com.sankuai.xm.im.message.bean;

public class MultiLinkMessage extends IMMessage {
    private short num;
    private String title;
    private String content;
    private String image;
    private String link;

    public MultiLinkMessage() {
        setMsgType(7);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public short getNum() {
        return num;
    }

    public void setNum(short num) {
        this.num = num;
    }

}
