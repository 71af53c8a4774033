package com.sankuai.android.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.os.Handler;
import android.os.Looper;

/**
 * Set-up and defaults of the share SDK.
 */
public final class ShareUtils {

    /**
     * The landing page shared when a bean has no link.
     */
    static final String DEFAULT_SHARE_URL = "https://share.example/";

    private static volatile Context appContext;

    private ShareUtils() {
    }

    /**
     * Keeps the application context and calls the listener on the main thread.
     */
    public static void init(Context context, final ShareTask.ShareTaskInitCompleteListener listener) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete();
        } else {
            new Handler(Looper.getMainLooper()).post(listener::onComplete);
        }
    }

    public static String getDefaultValue() {
        return DEFAULT_SHARE_URL;
    }

    /**
     * Opens the app's page in the system settings, where the user grants the storage permission.
     */
    public static void openPermissionSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
