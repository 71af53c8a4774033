package com.sankuai.android.share.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * What to share: a web page (title, text, link and thumbnail) or a local image.
 */
public class ShareBaseBean {

    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String bgName;
    private String imagePath;
    private boolean imageShare;
    private JSONObject trace;

    /**
     * A web page share.
     */
    public ShareBaseBean(String title, String content, String url, String imageUrl, String bgName) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.bgName = bgName;
    }

    /**
     * An image share of a local file.
     */
    public ShareBaseBean(String imagePath, boolean imageShare) {
        this.imagePath = imagePath;
        this.imageShare = imageShare;
    }

    public String getTitle() {
        return title;
    }

    public String getMainTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubTitle() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isImageShare() {
        return imageShare;
    }

    public boolean isWebShare() {
        return !imageShare && !TextUtils.isEmpty(url);
    }

    public String getBgName() {
        return bgName;
    }

    public JSONObject getTrace() {
        return trace;
    }

    public void setTrace(JSONObject trace) {
        this.trace = trace;
    }
}
