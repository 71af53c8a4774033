/*
 * Fills a slot in a channel list without sharing anything: it keeps a caller-supplied label and
 * reports share type -1, icon resource 0 and a fixed name.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;

import com.meituan.like.android.share.SharingContent;

public class PlaceholderChannel extends ShareChannelBase {
    public final String label;

    public PlaceholderChannel(String channelType, ShareChannel.ShareCallback callback, String label) {
        super(channelType, callback);
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public int getShareType() {
        return -1;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getChannelName() {
        return "截图占位";
    }

    /**
     * The body is empty, so selecting this entry starts no share and triggers no notification.
     */
    @Override
    public void share(Context context, SharingContent sharingContent) {
    }
}
