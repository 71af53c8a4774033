/*
 * Contract for one share target: display data, a share action, and a callback that is told about
 * success and asked about isFinishing2.
 */
package com.meituan.like.android.share.channel;

import android.content.Context;

import com.meituan.like.android.share.SharingContent;

public interface ShareChannel {

    int getShareType();

    String getChannelName();

    int getIconRes();

    boolean shouldSkipCheck();

    void share(Context context, SharingContent sharingContent);

    interface ShareCallback {
        void onShareSuccess();

        boolean isFinishing2();
    }
}
