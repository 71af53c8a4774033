// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;

import org.json.JSONObject;

/**
 * Shows a push message ({"title", "content", "url", "pushmsgid"}) as a system notification that
 * opens its url.
 */
public class PushNotificationHelper {
    private static final String CHANNEL_ID = "dppush";

    protected final Context context;

    protected PushNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handle(JSONObject json) {
        if (json == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new android.app.Notification.Builder(context, CHANNEL_ID)
                : new android.app.Notification.Builder(context);
        builder.setContentTitle(json.optString("title"))
                .setContentText(json.optString("content"))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        String url = json.optString("url");
        if (!url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(json.optString("pushmsgid", url).hashCode(), builder.build());
    }
}
