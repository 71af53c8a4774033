package com.sankuai.android.share.interfaces.presenter;

import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.OnSharePlusListener;
import com.sankuai.android.share.interfaces.a_2;
import com.sankuai.android.share.util.ShareLogger;

/**
 * Tells a share listener how a share on a channel ended (and a plus listener why it failed).
 */
public final class SharePresenter {

    private SharePresenter() {
    }

    public static void notifySuccess(a_2.a_3 type, OnShareListener listener) {
        notifyShareResult(type, OnShareListener.a_2.COMPLETE, listener, null);
    }

    public static void notifyFailure(a_2.a_3 type, OnShareListener listener, ShareErrorCode errorCode) {
        notifyShareResult(type, OnShareListener.a_2.FAILED, listener, errorCode);
    }

    public static void notifyShareResult(a_2.a_3 type, OnShareListener.a_2 status, OnShareListener listener,
            ShareErrorCode errorCode) {
        ShareLogger.log("share result " + type + " " + status + (errorCode == null ? "" : " " + errorCode.message));
        if (listener instanceof OnSharePlusListener) {
            ((OnSharePlusListener) listener).share(type, status, errorCode);
        } else if (listener != null) {
            listener.share(type, status);
        }
    }
}
