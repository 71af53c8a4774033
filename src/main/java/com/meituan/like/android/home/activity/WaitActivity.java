/*
 * Shows a holding screen that replaces the app's task, with a back button and a login entry.
 * Tapping login opens the passport login page, records a click statistic tagged with this page's
 * cid, and closes the screen. On rooted devices the login entry is hidden.
 */
package com.meituan.like.android.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.passport.UserCenter;

import java.util.HashMap;
import java.util.Map;

public class WaitActivity extends BaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, WaitActivity.class);
        // NEW_TASK with CLEAR_TASK clears the other activities, so this screen starts as the only
        // one in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Limits the intent to this app's own package.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(true);
        setContentView(R.layout.activity_wait);
        initView();
    }

    public final void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        final View loginView = findViewById(R.id.tv_login);
        // Only the view is hidden; the click listener below is still attached.
        if (DeviceInfoUtil.isRootDevice()) {
            loginView.setVisibility(View.GONE);
        }
        loginView.setOnClickListener(v -> {
            UserCenter.getInstance(this).startLoginActivity(this, "passport_login_source", "wait_login");
            Map<String, Object> labMap = new HashMap<>();
            // The tag map is keyed by this page's cid, and the same bid is passed to clickEvent.
            labMap.put(getPageCid(), StatisticsUtils.spliceParams("bid", "b_smartassistant_xw25zvyq_mc"));
            StatisticsUtils.updateTag(labMap);
            StatisticsUtils.clickEvent(WaitActivity.this, "b_smartassistant_xw25zvyq_mc", getPageCid());

            // Finishing after launching login keeps this screen from reappearing when the user
            // returns from login.
            finish();
        });
    }

    @Override
    public String getPageCid() {
        return "c_smartassistant_14qwhnex";
    }

}
