package com.meituan.like.android.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.dianping.base.push.pushservice.PushTokenReporter;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.view.InAppNotificationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start, a push token reported by the push SDK is stored by PushTokenReceiver; a
 * pass-through message becomes an in-app banner while a page is in front, and a system
 * notification once the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private static void pass(MainApplication app, String title) throws Exception {
        JSONObject message = new JSONObject().put("title", title).put("content", "有一条新消息")
                .put("url", "wow://www.app.example/chat?agentId=agent-1").put("pushmsgid", title);
        AppStart.broadcast(app, new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE")
                .setPackage(app.getPackageName()).putExtra("message", message.toString()));
    }

    @Test
    public void tokenIsStoredAndMessagesShow() throws Exception {
        MainApplication app = AppStart.start();
        // the push SDK reports a new token to the app
        PushTokenReporter.reportToken(app, 0, "token-1");
        AppStart.broadcast(app, new Intent(PushTokenReporter.ACTION_RECEIVE_TOKEN).setPackage(app.getPackageName()));
        AppStart.await(() -> "token-1".equals(MmpaasParams.INSTANCE.group("push").get("pushToken", "")));
        assertEquals(PushChannelManager.getPushToken(app), "token-1");

        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        pass(app, "前台消息");
        ViewGroup content = page.get().findViewById(android.R.id.content);
        AppStart.await(() -> content.getChildAt(content.getChildCount() - 1) instanceof InAppNotificationView,
                () -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());

        page.pause().stop();
        pass(app, "后台消息");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppStart.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(String.valueOf(shadowOf(shown).getContentTitle()).contains("后台消息"));

        // a second message to the same page: the first notification still opens with its own message
        pass(app, "又一条消息");
        AppStart.await(() -> shadowOf(manager).getAllNotifications().size() == 2);
        Intent tap = shadowOf(shadowOf(manager).getNotification("后台消息".hashCode()).contentIntent).getSavedIntent();
        assertTrue(tap.getStringExtra("pushOriginalMessage").contains("后台消息"));
    }
}
