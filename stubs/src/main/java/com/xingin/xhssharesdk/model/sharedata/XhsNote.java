// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk): a note to publish.
package com.xingin.xhssharesdk.model.sharedata;

/**
 * Chained setters store each value as given; getters return it unchanged.
 */
public class XhsNote {
    private String title;
    private String content;
    private XhsImageInfo imageInfo;

    public XhsNote setTitle(String title) {
        this.title = title;
        return this;
    }

    public XhsNote setContent(String content) {
        this.content = content;
        return this;
    }

    public XhsNote setImageInfo(XhsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public XhsImageInfo getImageInfo() {
        return imageInfo;
    }
}
