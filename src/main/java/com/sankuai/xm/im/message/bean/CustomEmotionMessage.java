package com.sankuai.xm.im.message.bean;

public class CustomEmotionMessage extends EmotionMessage {
    private String url;
    private String path;
    private String emotionId;

    public CustomEmotionMessage() {
        setMsgType(19);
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

    public String getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }

}
