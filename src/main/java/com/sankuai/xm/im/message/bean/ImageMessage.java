/*
 * Holds an image message's three remote urls (thumbnail, normal, origin), two local paths, pixel
 * size, a type string, an upload-origin flag and the origin size, on top of the media fields, and
 * widens the url match of MediaMessage to cover all of these urls.
 */
package com.sankuai.xm.im.message.bean;

public class ImageMessage extends MediaMessage {
    private String thumbnailUrl;
    private String normalUrl;
    private String originUrl;
    private String normalPath;
    private String originPath;
    private int width;
    private int height;
    private String type;
    private boolean uploadOrigin;
    private int originSize;

    /**
     * Every new instance reports msgType 4 until changed.
     */
    public ImageMessage() {
        setMsgType(4);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getNormalPath() {
        return normalPath;
    }

    public void setNormalPath(String normalPath) {
        this.normalPath = normalPath;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isUploadOrigin() {
        return uploadOrigin;
    }

    public void setUploadOrigin(boolean uploadOrigin) {
        this.uploadOrigin = uploadOrigin;
    }

    public int getOriginSize() {
        return originSize;
    }

    public void setOriginSize(int originSize) {
        this.originSize = originSize;
    }

    /**
     * Matches the media url checked by MediaMessage or any of the three image urls. Since && binds
     * tighter than ||, this reads as super OR (url non-null AND one of the three equals it).
     * Example: a url equal only to normalUrl gives false from super, then true from the right
     * side. A null url gives false on both sides, even when all the stored urls are null.
     */
    @Override
    public boolean containsUrl(String url) {
        return super.containsUrl(url) || url != null
                && (url.equals(thumbnailUrl) || url.equals(normalUrl) || url.equals(originUrl));
    }

}
