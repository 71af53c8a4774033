/*
 * From the app's start, three dialog activities are opened by their callers on a plain
 * FragmentActivity host, and their buttons are clicked. Every started intent is taken from the
 * application's queue of started activities and then built into a real activity. The
 * developer-mode notice follows the global setting. A clipboard share password opens the agent
 * prompt after a return from the background. The review prompt opens only when a market activity
 * resolves, and at most once per interval. The steps share one host and one queue, so their order
 * matters.
 */
package com.meituan.like.android.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.returnflow.ReturnFlowDialogActivity;
import com.meituan.like.android.common.review.UserReviewDialogActivity;
import com.meituan.like.android.common.review.UserReviewManager;
import com.meituan.like.android.im.ChatPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * From the app's start, the dialog activities open from their callers and their buttons act:
 * the developer-mode notice (CommonDialogActivity), the share-password prompt that
 * ReturnFlowManager finds on the clipboard, and the review prompt of UserReviewManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivitiesTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one start. A
     * test that only looks at the queue uses peekNextStartedActivity instead.
     */
    private static Intent next(MainApplication app) {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dialogsOpenAndTheirButtonsAct() throws Exception {
        MainApplication app = AppStart.start();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();

        // developer mode on: the notice stays until the mode is off
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // The device-exception type opens the notice while developer mode is set to 1.
        CommonDialogActivity.open(host.get(), CommonDialogActivity.DIALOG_TYPE_DEVICE_EXCEPTION);
        ActivityController<CommonDialogActivity> notice = Robolectric.buildActivity(CommonDialogActivity.class, next(app)).setup();
        notice.get().findViewById(R.id.to_close_developer_mode).performClick();
        // The close button starts the system developer-settings screen. The button does not finish
        // the notice itself.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, next(app).getAction());
        notice.get().onBackPressed();
        // While the setting is still 1, the back press leaves the notice open.
        assertFalse(notice.get().isFinishing());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // Pause and resume make the notice read the setting again; with the value now 0 it
        // finishes.
        notice.pause().resume();
        assertTrue(notice.get().isFinishing());
        notice.stop().destroy();

        // a share password on the clipboard, back from the background: the agent's prompt opens
        AppStart.backend.addAgent("pub-9", "agent-9", "旅行家");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The agent id sits between the two currency signs in the clipboard text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "快来聊天￥agent-9￥"));
        host.pause().stop();
        // The host goes through stop and restart, which is the return from the background that
        // triggers the clipboard check.
        host.restart().resume();
        // peek leaves the intent in the queue, so next(app) below can still consume it to build
        // the prompt.
        AppStart.await(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && ReturnFlowDialogActivity.class.getName().equals(started.getComponent().getClassName());
        });
        // The clipboard must be empty or hold empty text after the read, so the same password
        // cannot open the prompt a second time.
        assertFalse(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);
        ReturnFlowDialogActivity prompt = Robolectric.buildActivity(ReturnFlowDialogActivity.class, next(app)).setup().get();
        prompt.findViewById(R.id.tv_goto_chat).performClick();
        assertEquals(ChatPageActivity.class.getName(), next(app).getComponent().getClassName());
        assertTrue(prompt.isFinishing());

        // with an app market installed, the review prompt opens and sends the user to it
        Intent market = new Intent("com.huawei.appmarket.intent.action.AppDetail").setPackage("com.huawei.appmarket");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.huawei.appmarket";
        info.activityInfo.name = "com.huawei.appmarket.AppDetail";
        // Without this resolve entry, the package manager finds no activity for the market intent
        // and the review prompt has no target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        UserReviewManager.getInstance().tryToShowAppReviewDialog(host.get(), "c_smartassistant_6nnoxlht");
        Intent review = next(app);
        assertNotNull(review);
        UserReviewDialogActivity dialog = Robolectric.buildActivity(UserReviewDialogActivity.class, review).setup().get();
        dialog.findViewById(R.id.btn_submit_review).performClick();
        // The submit button starts an intent aimed at the market package that was registered
        // above.
        assertEquals("com.huawei.appmarket", next(app).getPackage());
        assertTrue(dialog.isFinishing());
        // shown once per interval
        UserReviewManager.getInstance().tryToShowAppReviewDialog(host.get(), "c_smartassistant_6nnoxlht");
        // The first prompt has just been shown, so this second call within the interval starts
        // nothing and the queue stays empty.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }
}
