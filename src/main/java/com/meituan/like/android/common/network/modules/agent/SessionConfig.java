/*
 * Holds per-agent chat-screen switches as strings, each active only when exactly "1". The Parcel
 * constructor reads the seven strings in the order writeToParcel writes them. The boolean getters
 * compare each string with INVALID, so null, "", "0" and "true" all read as false.
 */
package com.meituan.like.android.common.network.modules.agent;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionConfig implements Parcelable {
    public String isHideBottomSendBar = "";     // 底部输入框(发送文字、语音、更多等), "1" 隐藏
    public String isHideResetSession = "";      // 重置会话, "1" 隐藏
    public String isHideCreatePlotCard = "";    // 对话创建区策划卡, "1" 隐藏
    public String isHideBacktraceSession = "";  // 对话复制、置顶、重试、删除等功能, "1" 隐藏
    public String isShowImagePhotoAlbum = "";      // 支持图片（拍照、选图、查看图片详情），"1" 显示
    public String isHideLongClickMenu = "";     // 隐藏长按菜单（包括复制消息、置顶消息等基础功能），"1" 隐藏
    public String isHideShareChatRecords = "";  // 长按气泡时【分享聊天记录】菜单入口显示状态，"1" 隐藏

    /**
     * Used for both hide and show flags; for isShowImagePhotoAlbum a value of "1" means show.
     */
    private static final String INVALID = "1";

    public SessionConfig(Parcel source) {
        // Values from the Parcel replace the "" defaults and may be null. The getters still work
        // on null because equals is called on the constant.
        this.isHideBottomSendBar = source.readString();
        this.isHideResetSession = source.readString();
        this.isHideCreatePlotCard = source.readString();
        this.isHideBacktraceSession = source.readString();
        this.isShowImagePhotoAlbum = source.readString();
        this.isHideLongClickMenu = source.readString();
        this.isHideShareChatRecords = source.readString();
    }

    public static final Creator<SessionConfig> CREATOR = new Creator<SessionConfig>() {
        @Override
        public SessionConfig createFromParcel(Parcel parcel) {
            return new SessionConfig(parcel);
        }

        @Override
        public SessionConfig[] newArray(int size) {
            return new SessionConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor.
        dest.writeString(this.isHideBottomSendBar);
        dest.writeString(this.isHideResetSession);
        dest.writeString(this.isHideCreatePlotCard);
        dest.writeString(this.isHideBacktraceSession);
        dest.writeString(this.isShowImagePhotoAlbum);
        dest.writeString(this.isHideLongClickMenu);
        dest.writeString(this.isHideShareChatRecords);
    }

    public boolean isHideBacktraceSession() {
        return INVALID.equals(isHideBacktraceSession);
    }

    public boolean isHideBottomSendBar() {
        return INVALID.equals(isHideBottomSendBar);
    }

    public boolean isHideCreatePlotCard() {
        return INVALID.equals(isHideCreatePlotCard);
    }

    public boolean isHideLongClickMenu() {
        return INVALID.equals(isHideLongClickMenu);
    }

    public boolean isHideResetSession() {
        return INVALID.equals(isHideResetSession);
    }

    public boolean isHideShareChatRecords() {
        return INVALID.equals(isHideShareChatRecords);
    }

    public boolean isShowImagePhotoAlbum() {
        return INVALID.equals(isShowImagePhotoAlbum);
    }
}
