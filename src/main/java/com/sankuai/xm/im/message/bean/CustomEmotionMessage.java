/*
 * Holds the content of a custom emotion: file type, two ids, package id and name, params, a remote
 * url, a local path and an emotion id, on top of the group, type and name inherited from
 * EmotionMessage.
 */
package com.sankuai.xm.im.message.bean;

public class CustomEmotionMessage extends EmotionMessage {
    private String emotionFileType;
    private String id;
    private String packageId;
    private String packageName;
    private String params;
    private String url;
    private String path;
    private String emotionId;

    public CustomEmotionMessage() {
        // The EmotionMessage constructor runs first and sets msgType 11; this call then overwrites
        // it, so a new CustomEmotionMessage reports 19, not 11.
        setMsgType(19);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The local path and the url are separate fields; setting one never touches the other.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }

    public String getEmotionFileType() {
        return emotionFileType;
    }

    public void setEmotionFileType(String emotionFileType) {
        this.emotionFileType = emotionFileType;
    }

    /**
     * This id and emotionId are distinct fields with no link kept between them by the code here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

}
