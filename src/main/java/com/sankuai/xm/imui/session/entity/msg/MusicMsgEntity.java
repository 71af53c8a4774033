/*
 * Reads a music message's file URL, title, creator and cover image from a JSONObject at
 * construction, each becoming an empty string when the key is absent. Validity depends only on the
 * file URL, so a message with a title and cover but no URL is rejected. Setters can overwrite any
 * field afterwards, which also changes the result of isValid.
 */
package com.sankuai.xm.imui.session.entity.msg;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 音乐消息
 */
public class MusicMsgEntity {

    //音乐链接
    private String musicFileUrl;
    //音乐标题
    private String musicTitle;
    //音乐创作者
    private String musicCreator;
    //音乐封面
    private String musicCoverImg;

    public MusicMsgEntity(JSONObject jsonObject) {
        this.musicFileUrl = jsonObject.optString("musicFileUrl");
        this.musicCoverImg = jsonObject.optString("musicCoverImg");
        this.musicTitle = jsonObject.optString("musicTitle");
        this.musicCreator = jsonObject.optString("musicCreator");
    }

    public String getMusicCoverImg() {
        return musicCoverImg;
    }

    public String getMusicCreator() {
        return musicCreator;
    }

    public String getMusicFileUrl() {
        return musicFileUrl;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    /**
     * Title, creator and cover do not affect the result; setting the URL to null or an empty
     * string makes this return false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.musicFileUrl);
    }

    public void setMusicCoverImg(String musicCoverImg) {
        this.musicCoverImg = musicCoverImg;
    }

    public void setMusicCreator(String musicCreator) {
        this.musicCreator = musicCreator;
    }

    public void setMusicFileUrl(String musicFileUrl) {
        this.musicFileUrl = musicFileUrl;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }
}
