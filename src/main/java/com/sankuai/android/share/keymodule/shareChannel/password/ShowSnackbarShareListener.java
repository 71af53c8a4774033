/*
 * Wraps another share listener so that, when a result arrives, any pending message stored through
 * ShareToast is shown as a snackbar before the result is forwarded. The two-argument share
 * delegates with a null error code.
 */
package com.sankuai.android.share.keymodule.shareChannel.password;

import android.app.Activity;
import android.text.TextUtils;

import com.sankuai.android.share.ShareToast;
import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.OnSharePlusListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.interfaces.presenter.SharePresenter;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;

public class ShowSnackbarShareListener extends OnSharePlusListener {
    private OnShareListener listener;
    /**
     * Held weakly so a pending share callback does not keep the activity alive.
     */
    private WeakReference<Activity> activityWeakReference;

    public ShowSnackbarShareListener(Activity activity, OnShareListener listener) {
        this.listener = listener;
        this.activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void share(ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
        share(type, status, null);
    }

    @Override
    public void share(ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status, ShareErrorCode errorCode) {
        Activity act = activityWeakReference.get();
        if (act != null && !act.isFinishing()) {
            String str = ShareToast.getToastMessage(act);
            // Cleared before showing so each stored message appears at most once.
            ShareToast.clearToastMessage(act);
            if (!TextUtils.isEmpty(str)) {
                SnackbarBuilder snackbarBuilder = new SnackbarBuilder(act, str, -1);
                snackbarBuilder.show();
            }
        } else if (act != null) {
            // A finishing activity shows nothing, but its message is still cleared so it does not
            // surface on a later share.
            ShareToast.clearToastMessage(act);
        }
        // Forwarded in every case, even when the activity is gone.
        SharePresenter.notifyShareResult(type, status, listener, errorCode);
    }
}
