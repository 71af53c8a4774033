/*
 * Read-only model of a promotion card: a title, an image url and an optional bottom link. No
 * setter or constructor fills the fields, so values arrive only through reflective parsing, and
 * any missing key reads back as null.
 */
package com.sankuai.xm.imui.session.entity.msg;

/**
 * 推广卡片, 由消息扩展中的 promotionInfo 解析 (Gson)
 */
public class PromotionMsgEntity {
    private String title;
    private String imageUrl;
    private Link link;

    /**
     * 卡片底部的跳转链接
     */
    public static class Link {
        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Link getLink() {
        return link;
    }
}
