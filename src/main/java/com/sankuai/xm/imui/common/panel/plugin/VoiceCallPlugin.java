/*
 * Offers a voice-call tile that requires login and agent info before opening the call screen. Its
 * icon follows a stored flag: the guide icon until the tile has been clicked once with valid agent
 * info, then the normal icon. initPluginView attaches the click listener, which checks login, then
 * the sessionContext field from the base class, then calls jumpVoiceCallActivity, stores the flag
 * and swaps the icon. jumpVoiceCallActivity pauses player audio and opens VoiceCallActivity either
 * at once when microphone permission is held, or from the permission callback while a description
 * overlay covers the window.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.meituan.like.android.im.voicecall.helper.VoiceCallReportHelper;
import com.meituan.passport.UserSessionHelper;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.imui.session.SessionContext;

public class VoiceCallPlugin extends Plugin {
    private static final String TAG = "VoiceCallPlugin";

    private static final String KEY_GUIDE_CALL_CLICK = "is_click_call_guide";

    @Override
    public void onOpen() {

    }

    private void jumpVoiceCallActivity(final SessionContext sessionContext) {
        // check activity
        final Activity activity = sessionContext.getActivity();
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Playback is paused before the permission check, so it also stays paused when permission
        // is then denied.
        ExoPlayerManager.getInstance().reportAndPause();
        // check runtime permission
        final IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
        // A positive result is the granted case; any other value goes to the request path below.
        if (permissionGuard.checkPermission(activity, "Microphone", "Wow") > 0) {
            VoiceCallActivity.open(activity, sessionContext.getAgentInfo(), sessionContext.getSessionExtra());
        } else {
            // The overlay is added to the decor view, which is cast to FrameLayout, and it is
            // removed in the callback for both outcomes, so it stays visible only while the
            // request is pending.
            final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            final PermissionDescriptionView permissionDescriptionView = new PermissionDescriptionView(activity);
            decorView.addView(permissionDescriptionView);
            permissionGuard.requestPermission(activity, "Microphone", "PRIVACY_TOKEN_PLACEHOLDER",
                    (PermissionCallbackMain) (perm, result) -> {
                        // A result of zero or below counts as denied and shows a rationale dialog
                        // instead of opening the call.
                        if (result <= 0) {
                            ViewUtils.showPermRationaleDlg(activity, R.string.xm_sdk_perm_microphone);
                        } else {
                            VoiceCallActivity.open(activity, sessionContext.getAgentInfo(), sessionContext.getSessionExtra());
                        }
                        decorView.removeView(permissionDescriptionView);
                    });
        }
        // This report runs right after the check or request starts, so it fires even when
        // permission is later denied.
        if (sessionContext.getAgentInfo() != null) {
            // MC 发出语音通话请求
            VoiceCallReportHelper.reportVoiceCallImageMC(activity, sessionContext.getAgentInfo().agentId);
        }
    }

    @Override
    public void initPluginView(View parent) {
        super.initPluginView(parent);
        // Replaces any click listener set earlier on this view, so base-class click handling does
        // not run for this tile.
        setOnClickListener((v) -> {
            Context context = getContext();
            if (context == null) {
                return;
            }
            //check login status
            if (!UserSessionHelper.isLoggedIn()) {
                // When the context is not a FragmentActivity, the click ends with no login prompt
                // and no call.
                if (context instanceof FragmentActivity) {
                    UserSessionHelper.startLogin(context, "c_smartassistant_w5ho3tjk");
                }
                return;
            }
            if (sessionContext != null && sessionContext.getAgentInfo() != null) {
                jumpVoiceCallActivity(sessionContext);
                // The flag is stored whether or not the call screen actually opens, for example
                // after a permission denial. The icon is swapped here directly because nothing
                // re-reads getPluginIcon on click.
                ConfigStorageUtil.getInstance().setBoolean(KEY_GUIDE_CALL_CLICK, true);
                if (pluginIconView != null) {
                    pluginIconView.setImageResource(R.drawable.icon_call_normal);
                }
            } else {
                // Without agent info the flag is not stored, so the guide icon stays.
                LogUtil.reportLoganWithTag(TAG, "Agent数据异常, 打开语音通话页失败");
            }
        });
    }

    public VoiceCallPlugin(Context context) {
        super(context);
    }

    public VoiceCallPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceCallPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This key differs from both of QuickPlugin's keys, so clicking here does not clear
     * QuickPlugin's call red dot.
     */
    private boolean isClickedCallGuide() {
        return ConfigStorageUtil.getInstance().getBoolean(KEY_GUIDE_CALL_CLICK, false);
    }

    @Override
    public int getPluginIcon() {
        // An unset flag reads as false, so a fresh install shows the guide icon.
        if (!isClickedCallGuide()) {
            return R.drawable.icon_call_guide;
        }
        return R.drawable.icon_call_normal;
    }

    @NonNull
    @Override
    public CharSequence getPluginName() {
        return "电话";
    }
}
