package com.sankuai.android.share.util;

import android.content.Context;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.a_2;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;

/**
 * The share entry the app calls: d shares a bean on a channel (ShareLauncher.share).
 */
public final class i_2 {

    private i_2() {
    }

    public static void d(Context context, a_2.a_3 channelType, ShareBaseBean bean, OnShareListener listener) {
        ShareLauncher.share(context, channelType, bean, listener);
    }
}
