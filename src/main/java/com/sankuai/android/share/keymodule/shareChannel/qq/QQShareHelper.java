/*
 * Takes a finished QQ share's result, reports it when it succeeded, and passes it on to
 * SharePresenter.
 */
package com.sankuai.android.share.keymodule.shareChannel.qq;

import android.content.Context;

import com.sankuai.android.share.common.bean.ShareResultBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.presenter.SharePresenter;
import com.sankuai.android.share.util.BackgroundNames;

/**
 * Ends a QQ share: reports its result and tells the share's listener.
 */
final class QQShareHelper {

    private QQShareHelper() {
    }

    static void handleResult(Context context, ShareResultBean result) {
        // Only COMPLETE is reported; FAILED and CANCEL just reach the listener. The error code is
        // always null, so a plus listener never gets a reason from here.
        if (result.status == OnShareListener.ShareStatus.COMPLETE) {
            BackgroundNames.reportShareSuccess(context, result.type, result.data);
        }
        SharePresenter.notifyShareResult(result.type, result.status, result.listener, null);
    }
}
