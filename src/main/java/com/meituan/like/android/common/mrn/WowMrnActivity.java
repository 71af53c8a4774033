/*
 * The activity finishes at once when the intent has no data URI or the URI lacks mrn_component.
 * Otherwise it places a WowMrnFragment carrying that URI in the content container, unless a
 * fragment with the same tag already exists. showAudioRecordPrivacyView can be called from any
 * thread; it adds one reused description view over the content on the UI thread.
 */
package com.meituan.like.android.common.mrn;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;

/**
 * MRN 页面容器 Activity：以 intent 中的 wow://www.meituan.com/mrn?mrn_biz=..&mrn_entry=..&mrn_component=..
 * 地址打开一个 WowMrnFragment
 */
public class WowMrnActivity extends BaseActivity {

    private static final String TAG = "WowMrnActivity";
    private static final String FRAGMENT_TAG = "wow_mrn_fragment";

    private PermissionDescriptionView descriptionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() != null ? getIntent().getData() : null;
        // Only mrn_component is required; mrn_biz and mrn_entry are not checked here.
        if (uri == null || uri.getQueryParameter("mrn_component") == null) {
            finish();
            return;
        }
        // After recreation the manager restores the fragment under this tag, so the check prevents
        // a second copy.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            WowMrnFragment fragment = new WowMrnFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable(WowMrnFragment.ARG_MRN_URI, uri);
            fragment.setArguments(arguments);
            // commitNow runs the transaction before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
    }

    /**
     * 页面申请麦克风权限时展示权限用途说明，点击说明后移除
     */
    public void showAudioRecordPrivacyView() {
        UIHandlerUtils.runOnUiThread(() -> {
            try {
                if (descriptionView == null) {
                    descriptionView = new PermissionDescriptionView(this, PermissionDescriptionView.TYPE_USE_MICROPHONE);
                }
                // Added only while the view has no parent, so repeated calls do not add it twice.
                if (descriptionView.getParent() == null) {
                    ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    contentView.addView(descriptionView);
                }
            } catch (Exception ex) {
                // Any failure is only logged; the page goes on without the description.
                LogUtil.reportLoganWithTag(TAG, "add descriptionView failed, error = " + ex.getLocalizedMessage());
            }
        });
    }
}
