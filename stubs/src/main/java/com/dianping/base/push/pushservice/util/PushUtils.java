// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * Hands pass-through messages to the app and switches the SDK's components.
 */
public final class PushUtils {
    public static final String ACTION_PASS_THROUGH = "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE";

    private PushUtils() {
    }

    /**
     * Sends the message to the app's own receivers as the pass-through broadcast ("message").
     */
    public static void handlePassThroughMessage(Context context, JSONObject message) {
        if (context == null || message == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PASS_THROUGH).setPackage(context.getPackageName());
        intent.putExtra("message", message.toString());
        context.sendBroadcast(intent);
    }

    public static void enableComponent(Context context, Class<?> component) {
        setComponentState(context, component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableComponent(Context context, Class<?> component) {
        setComponentState(context, component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setComponentState(Context context, Class<?> component, int state) {
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                    state, PackageManager.DONT_KILL_APP);
        } catch (Exception ignored) {
            // a component not in the manifest
        }
    }
}
