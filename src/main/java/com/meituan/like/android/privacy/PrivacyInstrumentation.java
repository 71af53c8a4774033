/*
 * Hooks activity creation to hold the app until the privacy agreement is accepted. After an
 * activity is created normally, a non-cancelable dialog is shown on it if the application reports
 * privacy pending and the activity was started as the launcher entry. Agreeing stores the
 * agreement, clears the pending flag, starts the app and opens SplashActivity. Refusing calls
 * finishAffinity, which closes this activity and the ones below it in its task with the same
 * affinity.
 */
package com.meituan.like.android.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.transit.SplashActivity;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;

/**
 * 隐私协议拦截：主进程首次启动且未同意隐私协议时，启动页（ACTION_MAIN/CATEGORY_LAUNCHER）创建后弹出隐私协议。
 * 同意后记录并启动 app，再展示引导页；不同意则不启动 app 并关闭页面。
 */
public class PrivacyInstrumentation extends MTInstrumentation {

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // The base call runs first, so the activity is fully created before a dialog is built on
        // it.
        super.callActivityOnCreate(activity, icicle);
        MainApplication application = MainApplication.getMainInstance();
        if (application != null && application.isPrivacyPending() && isLauncher(activity.getIntent())) {
            showPrivacyDialog(activity, application);
        }
    }

    private static boolean isLauncher(Intent intent) {
        // Any other activity, and one with no intent at all, never shows the dialog.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void showPrivacyDialog(Activity activity, MainApplication application) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎使用！请阅读并同意《用户协议》和《隐私政策》，同意后即可开始使用。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // Saved first, so the next launch finds it agreed.
                    PrivacyPrefs.getInstance().setPrivacyAgreed(true);
                    // The flag is cleared before the app starts.
                    application.setPrivacyPending(false);
                    application.startApp(true);
                    // 首次启动：同意后展示引导页，引导页进入首页
                    activity.startActivity(new Intent(activity, SplashActivity.class));
                })
                .setNegativeButton("不同意", (dialog, which) -> activity.finishAffinity())
                .show();
    }
}
