/*
 * Funnels every share result through notifyShareResult, which logs it and then picks the
 * listener's callback: a plus listener gets the three-argument share with the error code, any
 * other listener the two-argument one.
 */
package com.sankuai.android.share.interfaces.presenter;

import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.OnSharePlusListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.util.ShareLogger;

/**
 * Tells a share listener how a share on a channel ended (and a plus listener why it failed).
 */
public final class SharePresenter {

    private SharePresenter() {
    }

    /**
     * Success carries no error code, so a plus listener receives null.
     */
    public static void notifySuccess(ShareTypes.ShareChannelType type, OnShareListener listener) {
        notifyShareResult(type, OnShareListener.ShareStatus.COMPLETE, listener, null);
    }

    public static void notifyFailure(ShareTypes.ShareChannelType type, OnShareListener listener, ShareErrorCode errorCode) {
        notifyShareResult(type, OnShareListener.ShareStatus.FAILED, listener, errorCode);
    }

    public static void notifyShareResult(ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status, OnShareListener listener,
            ShareErrorCode errorCode) {
        ShareLogger.log("share result " + type + " " + status + (errorCode == null ? "" : " " + errorCode.message));
        // Checked first because a plus listener is also an OnShareListener, and it gets only the
        // three-argument call. A null listener gets nothing, but the result is still logged.
        if (listener instanceof OnSharePlusListener) {
            ((OnSharePlusListener) listener).share(type, status, errorCode);
        } else if (listener != null) {
            listener.share(type, status);
        }
    }
}
