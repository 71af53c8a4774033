/*
 * An MSC container activity with app-side additions. Between onCreate and onDestroy it keeps a
 * passport login receiver registered. Whenever content changes for a logged-in user, it overlays a
 * user-id watermark. It can also show a storage-permission description overlay on the content view
 * and remove it again. Showing and removing both post to the UI thread and share the
 * descriptionView field. Every onResume runs the removal, which also checks the storage permission
 * first.
 */
package com.meituan.like.android.common.msc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.utils.WaterMarkUtil;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.msc.modules.container.MSCActivity;
import com.meituan.passport.MscLoginReceiver;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;

public class WowMSCActivity extends MSCActivity {
    private final MscLoginReceiver loginMSCReceiver = new MscLoginReceiver();
    private PermissionDescriptionView descriptionView;
    private LifecycleRegistry mLifecycleRegistry;

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        // The registry has no field initializer, so it is created on the first call and every
        // caller gets the same non-null instance. This class never pushes lifecycle events into
        // it.
        if (mLifecycleRegistry == null) {
            mLifecycleRegistry = new LifecycleRegistry(this);
        }
        return mLifecycleRegistry;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The watermark is added only for a logged-in user. For example, user id 123 produces the
        // text "ID123" over the content container.
        if (UserSessionHelper.isLoggedIn()) {
            String waterMaskStr = "ID" + UserCenter.getInstance().getUserId();
            ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
            WaterMarkUtil.addWaterMarkView(this, container, waterMaskStr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and released in onDestroy, so one registration spans the
        // whole activity lifetime.
        loginMSCReceiver.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginMSCReceiver.unregister();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        super.onResume();
        // Each resume removes any overlay left by showReadStoragePrivacyView, and the removal also
        // checks the permission.
        removeReadStoragePrivacyView();
    }

    /**
     * Does nothing when no overlay is present. Otherwise it first shows the rationale dialog if
     * the check returns zero or less, then detaches the overlay.
     */
    public void removeReadStoragePrivacyView() {
        UIHandlerUtils.runOnUiThread(() -> {
            if (descriptionView != null) {
                if (Privacy.createPermissionGuard().checkPermission(this, "Storage.read", "YOUR_PRIVACY_TOKEN") <= 0) {
                    // 没有授权文件读取权限
                    ViewUtils.showPermRationaleDlg(this, R.string.xm_sdk_perm_storage);
                }
                try {
                    ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    contentView.removeView(descriptionView);
                } catch (Exception ex) {
                    LogUtil.reportLoganWithTag(
                            "MSCActivity",
                            "WowMSCActivity remove descriptionView failed, error = " + ex.getLocalizedMessage()
                    );
                }
                // The field is cleared even when removeView threw, so the next show creates a new
                // overlay view.
                descriptionView = null;
            }
        });
    }

    /**
     * Reuses the existing overlay or creates one. If the view is added a second time without a
     * removal in between, addView throws because the view already has a parent, and that error is
     * caught and logged.
     */
    public void showReadStoragePrivacyView() {
        UIHandlerUtils.runOnUiThread(() -> {
            try {
                if (descriptionView == null) {
                    descriptionView = new PermissionDescriptionView(this, 1);
                }
                ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                contentView.addView(descriptionView);
            } catch (Exception ex) {
                LogUtil.reportLoganWithTag(
                        "MSCActivity",
                        "WowMSCActivity add descriptionView failed, error = " + ex.getLocalizedMessage()
                );
            }
        });
    }
}
