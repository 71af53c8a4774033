package com.sankuai.android.share.keymodule.processURL;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.ShareModule;

/**
 * Prepares the link of a web share for its channel (a share_channel parameter naming the channel, on a copy of the
 * bean) and hands the share to the channel's module. Without a module the share fails.
 */
public final class ShareUrlProcessor {

    private ShareUrlProcessor() {
    }

    public static void dispatch(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean, OnShareListener listener,
            ShareModule module) {
        if (module == null) {
            if (listener != null) {
                listener.share(channelType, OnShareListener.ShareStatus.FAILED);
            }
            return;
        }
        if (!bean.isImageShare() && !TextUtils.isEmpty(bean.getUrl())) {
            Uri uri = Uri.parse(bean.getUrl());
            if (uri.isHierarchical() && uri.getQueryParameter("share_channel") == null) {
                // each share is tagged on its own copy: the caller's bean (a panel's) goes on to other channels
                Parcel parcel = Parcel.obtain();
                bean.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                bean = ShareBaseBean.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                bean.setUrl(uri.buildUpon().appendQueryParameter("share_channel",
                        channelType.name().toLowerCase()).build().toString());
            }
        }
        module.share(context, channelType, bean, listener);
    }
}
