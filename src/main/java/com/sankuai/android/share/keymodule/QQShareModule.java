/*
 * Builds a QQ SDK parameter bundle from the bean and starts the share through Tencent; the
 * listener is wrapped in a QQShareListener, which receives the outcome later.
 */
package com.sankuai.android.share.keymodule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.shareChannel.qq.QQShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares to QQ friends or QZone through the QQ SDK; the result arrives when QQ returns to the activity
 * (Tencent.onActivityResultData) at its QQShareListener. Needs an Activity.
 */
class QQShareModule implements ShareModule {

    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    @Override
    public void share(Context context, final ShareTypes.ShareChannelType channelType, ShareBaseBean bean, final OnShareListener listener) {
        // The QQ calls need an Activity; without one the listener hears FAILED at once and nothing
        // is sent.
        if (!(context instanceof Activity)) {
            WeixinShareModule.notify(listener, channelType, OnShareListener.ShareStatus.FAILED);
            return;
        }
        Bundle params = new Bundle();
        // An image share sends req_type 5 with only the local image path; any other share sends
        // req_type 1 with title, summary, target link and image link.
        if (bean.isImageShare()) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", bean.getImagePath());
        } else {
            params.putInt("req_type", 1);
            params.putString("title", bean.getTitle());
            params.putString("summary", bean.getContent());
            params.putString("targetUrl", bean.getUrl());
            params.putString("imageUrl", bean.getImageUrl());
        }
        IUiListener uiListener = new QQShareListener(listener, context, channelType, bean);
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        // QZone takes its images as a list, so the single imageUrl string is replaced by a list
        // under the same key, empty when the bean has no image link.
        if (channelType == ShareTypes.ShareChannelType.QZONE) {
            ArrayList<String> images = new ArrayList<>();
            if (bean.getImageUrl() != null) {
                images.add(bean.getImageUrl());
            }
            params.putStringArrayList("imageUrl", images);
            tencent.shareToQzone((Activity) context, params, uiListener);
        } else {
            tencent.shareToQQ((Activity) context, params, uiListener);
        }
    }
}
