/*
 * Static helpers for KLToast: color parsing with a fallback, the notification check that chooses a
 * toast over a snackbar, and the top offset of an Activity's content area.
 */
package com.rentenia.android.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

public class ToastUtils {

    public static void showToast(Context context, CharSequence message) {
        KLToast.showShort(context, message);
    }

    public static int parseColorOrDefault(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }

        // Empty input and strings that Color.parseColor rejects both return defaultColor.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    public static boolean isNotificationEnabled(Context context) {
        try {
            // Any failure while reading the setting counts as disabled, which steers KLToast.show
            // to the snackbar.
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();
        } catch (Exception ignored) {

        }
        return false;
    }

    public static int getContentTop(Activity activity) {
        int top = 0;
        try {
            // Yields 0 if the window or content view is unavailable, or before the content has
            // been laid out.
            top = (activity.getWindow().findViewById(android.R.id.content)).getTop();
        } catch (Exception ignored) {

        }
        return top;
    }
}
