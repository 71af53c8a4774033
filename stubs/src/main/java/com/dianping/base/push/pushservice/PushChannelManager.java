// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.base.push.pushservice.PushLogger;

/**
 * Push channels, the push token and the shown/clicked reports of push messages.
 */
public final class PushChannelManager {

    /**
     * A push channel (vendor service).
     */
    public interface PushChannel {
        void register(Context context);

        void unregister(Context context);

        boolean isSupported(Context context);

        int getChannel();
    }

    static final String PREFS = "dppush";
    static final String KEY_TOKEN = "pushToken";
    private static final String KEY_ENABLED = "pushEnabled";

    /**
     * 0 until a token is reported, 1 after.
     */
    public static volatile int status;

    private PushChannelManager() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Registers the device with the push channel. With no push server here, a device without a token is given a
     * new one, reported as the SDK reports tokens.
     */
    public static void init(Context context) {
        if (context != null && getToken(context).isEmpty()) {
            PushTokenReporter.reportToken(context, 0, java.util.UUID.randomUUID().toString());
        }
    }

    public static String getToken(Context context) {
        return context == null ? "" : prefs(context).getString(KEY_TOKEN, "");
    }

    public static String getPushToken(Context context) {
        return getToken(context);
    }

    public static boolean isPushEnabled(Context context) {
        return context != null && prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static void reportNotificationShown(Context context, String originalMessage) {
        PushLogger.log("PushChannelManager", "notification shown: " + originalMessage);
    }

    public static void onMessageShown(Context context, String originalMessage) {
        PushLogger.log("PushChannelManager", "message shown: " + originalMessage);
    }

    public static void onMessageClicked(Context context, String originalMessage) {
        PushLogger.log("PushChannelManager", "message clicked: " + originalMessage);
    }

    public static void notifyMsgClicked(Context context, String originalMessage) {
        onMessageClicked(context, originalMessage);
    }
}
