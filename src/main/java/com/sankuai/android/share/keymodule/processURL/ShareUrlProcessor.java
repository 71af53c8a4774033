package com.sankuai.android.share.keymodule.processURL;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.a_2;
import com.sankuai.android.share.keymodule.ShareModule;

/**
 * Prepares the link of a web share for its channel (a share_channel parameter naming the channel) and hands the
 * share to the channel's module. Without a module the share fails.
 */
public final class ShareUrlProcessor {

    private ShareUrlProcessor() {
    }

    public static void dispatch(Context context, a_2.a_3 channelType, ShareBaseBean bean, OnShareListener listener,
            ShareModule module) {
        if (module == null) {
            if (listener != null) {
                listener.share(channelType, OnShareListener.a_2.FAILED);
            }
            return;
        }
        if (!bean.isImageShare() && !TextUtils.isEmpty(bean.getUrl())) {
            Uri uri = Uri.parse(bean.getUrl());
            if (uri.isHierarchical() && uri.getQueryParameter("share_channel") == null) {
                bean.setUrl(uri.buildUpon().appendQueryParameter("share_channel",
                        channelType.name().toLowerCase()).build().toString());
            }
        }
        module.share(context, channelType, bean, listener);
    }
}
