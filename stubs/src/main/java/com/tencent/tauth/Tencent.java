// Stand-in for the QQ open SDK (com.tencent.tauth). A share answers from the package manager: with the QQ app
// installed, the request is recorded and its result comes back through onActivityResultData, as QQ's result Intent
// would bring it; without it, the listener gets an error at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static final List<Bundle> SHARE_REQUESTS = Collections.synchronizedList(new ArrayList<Bundle>());
    private static volatile IUiListener pendingListener;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The share requests handed to QQ so far (QQ friends and QZone), oldest first; each carries "appId" and
     * "target" ("qq" or "qzone") besides the caller's parameters.
     */
    public static List<Bundle> getShareRequests() {
        synchronized (SHARE_REQUESTS) {
            return new ArrayList<>(SHARE_REQUESTS);
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record(activity, params, "qq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record(activity, params, "qzone", listener);
    }

    private void record(Activity activity, Bundle params, String target, IUiListener listener) {
        if (activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE) == null) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "qq app not installed", null));
            }
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        copy.putString("appId", appId);
        copy.putString("target", target);
        SHARE_REQUESTS.add(copy);
        pendingListener = listener;
    }

    /**
     * Hands a QQ result to the listener (or to the one of the last share): RESULT_OK completes with the Intent's
     * extras, RESULT_CANCELED cancels, anything else is an error. Returns whether the request code was QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener target = listener != null ? listener : pendingListener;
        pendingListener = null;
        if (target == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError(resultCode, "share failed", null));
        }
        return true;
    }
}
