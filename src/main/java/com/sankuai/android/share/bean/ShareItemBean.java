package com.sankuai.android.share.bean;

import android.graphics.drawable.Drawable;

import com.sankuai.android.share.interfaces.ShareTypes;

/**
 * A channel of the share panel's grid: its key (for its label), name, icon and channel; the label shown as a
 * bubble once it fits.
 */
public class ShareItemBean {

    private final String key;
    private final String name;
    private final int iconResId;
    private final ShareTypes.ShareChannelType channelType;
    private Drawable iconDrawable;
    private String bubble;

    public ShareItemBean(String key, String name, int iconResId, ShareTypes.ShareChannelType channelType) {
        this.key = key;
        this.name = name;
        this.iconResId = iconResId;
        this.channelType = channelType;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public ShareTypes.ShareChannelType getChannelType() {
        return channelType;
    }


    public void setBubble(String bubble) {
        this.bubble = bubble;
    }
}
