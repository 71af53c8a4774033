/*
 * Mutable model of a pass-through push notification holding its id, title, text, button label,
 * target URL, image and raw message. Its one non-trivial rule is that setUrl also derives
 * pushStrategyType from the URL's query string, so that value changes only through setUrl and has
 * no setter of its own.
 */
package com.meituan.like.android.common.network.modules.notification;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.like.android.common.utils.LogUtil;

public class PassThroughNotificationEntity {
    /**
     * notificationid
     */
    private int notificationId;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * buttonText
     */
    private String buttonText;

    /**
     * url
     */
    private String url;

    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 推送策略
     */
    private String pushStrategyType;

    /**
     * 原始内容
     */
    private String originalMessage;

    public void setUrl(String url) {
        this.url = url;
        // A null or empty URL skips parsing, so pushStrategyType keeps whatever value it held
        // before.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    // Example: for a URL ending in ?pushStrategyType=2 the type becomes "2"; a URL
                    // without that parameter yields null, replacing any earlier value.
                    this.pushStrategyType = uri.getQueryParameter("pushStrategyType");
                }
            } catch (Exception e) {
                this.pushStrategyType = "";
                LogUtil.reportLoganWithTag("PassThroughNotificationEntity", "parse url error");
            }
        }
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public String getPushStrategyType() {
        return pushStrategyType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
