/*
 * Holds a system notification's title, image, description text, timestamp and a nested Link of
 * display text and target URL, all readable through getters only.
 */
package com.sankuai.xm.imui.session.entity.msg;

public class SystemNotificationMsgEntity {

    //消息文本主标题
    private String title;
    private String image;
    //描述
    private String text;
    private long timestamp;
    /**
     * Defaults to null, so callers must check it before reading the link's text or URL.
     */
    private Link link;

    public String getImage() {
        return image;
    }

    public Link getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    //内嵌的链接
    public static final class Link {

        //链接文本
        private String linkText;
        //跳转链接
        private String linkUrl;

        public String getLinkText() {
            return linkText;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
