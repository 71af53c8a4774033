/*
 * Shows a one-off snackbar on the activity held in activityRef when a local broadcast arrives,
 * using the intent's optional message and showBottom extras. If the activity is alive and not
 * finishing, the receiver unregisters itself before reading the intent, so only the first such
 * broadcast is handled.
 */
package com.sankuai.android.share.keymodule.SharePanel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    /**
     * Held weakly so the receiver does not keep the activity alive; it must be set before a
     * broadcast arrives, or onReceive throws.
     */
    public WeakReference<Activity> activityRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Unregistering comes before the null-intent check, so even a null intent uses up the
        // receiver.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        if (intent == null) {
            return;
        }

        String message = "";
        boolean showBottom = false;

        // 检查并获取 Intent 中是否包含 message，如果包含则获取其值
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message");
        }
        // 检查并获取 Intent 中是否包含 showBottom，如果包含则获取其布尔值
        if (intent.hasExtra("showBottom")) {
            showBottom = intent.getBooleanExtra("showBottom", false);
        }

        // A missing or empty message shows nothing, but the receiver is still unregistered.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // With showBottom the snackbar is centred horizontally at the bottom with a 50dp bottom
        // margin; otherwise it is centred with no margin.
        new SnackbarBuilder(activity, message, -1)
                .setGravity(showBottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER)
                .setMargins(0, 0, 0, showBottom ? DimenUtils.dp2px(context, 50.0F) : 0)
                .show();
    }
}
