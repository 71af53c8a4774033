package com.sankuai.android.share;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.rentenia.android.toast.ToastUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The share SDK's toast: the app's toast (a snackbar when notifications are off). A message for a page that is
 * not in front (the user is in the app shared to) waits for the page: ShowSnackbarShareListener shows it when the
 * share's result comes back.
 */
public final class ShareToast {

    private static final Map<Activity, String> PENDING = new WeakHashMap<>();

    private ShareToast() {
    }

    public static void show(Context context, String message) {
        if (context instanceof LifecycleOwner && context instanceof Activity
                && !((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            synchronized (PENDING) {
                PENDING.put((Activity) context, message);
            }
            return;
        }
        ToastUtils.showToast(context, message);
    }

    public static String getToastMessage(Activity activity) {
        synchronized (PENDING) {
            return PENDING.get(activity);
        }
    }

    public static void clearToastMessage(Activity activity) {
        synchronized (PENDING) {
            PENDING.remove(activity);
        }
    }
}
