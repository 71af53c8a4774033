/*
 * Holds the fields that the media messages share: url, local path, size, operation type, token,
 * thumbnail path and media type. It answers containsUrl by matching its own url, which subclasses
 * such as ImageMessage widen.
 */
package com.sankuai.xm.im.message.bean;

public class MediaMessage extends MessageSendInfo {
    private String url;
    private String path;
    private long size;
    private int operationType;
    private String token;
    private String thumbnailPath;
    private int mediaType;

    /**
     * Sets no msgType, so a bare MediaMessage keeps the 0 given by IMMessage; the subclasses set
     * their own code.
     */
    public MediaMessage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Exact, case-sensitive match against this.url only. A null argument is always false, and a
     * stored url of null matches nothing.
     */
    @Override
    public boolean containsUrl(String url) {
        return url != null && url.equals(this.url);
    }

}
