/*
 * Adds a phone button to the send panel that starts a voice call with the session's agent. A tap
 * first checks login status and sends logged-out users to login. It then requires an agent on the
 * session context before calling jumpVoiceCallActivity. That method pauses playback, checks
 * microphone permission, and either opens VoiceCallActivity directly or shows a description
 * overlay while it requests permission. It also reports the tap with the agent id.
 */
package com.sankuai.xm.imui.common.panel.plugin.banban;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.meituan.like.android.im.voicecall.helper.VoiceCallReportHelper;
import com.meituan.passport.PassportUtils;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.session.SessionContext;

/**
 * 文件描述: 办办语音电话Plugin
 */

public class BanbanVoiceCallPlugin extends Plugin {

    private static final String TAG = "VoiceCallPlugin";
    private static final String KEY_GUIDE_CALL_CLICK = "is_click_call_guide";

    public BanbanVoiceCallPlugin(Context context) {
        super(context);
    }

    public BanbanVoiceCallPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BanbanVoiceCallPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int pluginIconSize() {
        // Icon drawn at 22dp, converted to pixels for this context.
        return ViewUtils.dp2px(getContext(), 22f);
    }

    @Override
    public int getPluginIcon() {
        return R.drawable.icon_banban_voice_call;
    }

    @NonNull
    @Override
    public CharSequence getPluginName() {
        return "电话";
    }

    @Override
    public void initPluginView(View pluginView) {
        super.initPluginView(pluginView);
        setOnClickListener(v -> {
            Context context = getContext();
            if (context != null) {
                if (!PassportUtils.isLogin()) {
                    if (context instanceof FragmentActivity) {
                        // The login jump is only made from a FragmentActivity, but the tap ends
                        // here for every logged-out user.
                        PassportUtils.jumpLogin(context,"c_smartassistant_w5ho3tjk");
                    }
                    return;
                }
                // Agent获取结果返回前不允许拨打电话
                if (sessionContext != null && sessionContext.getAgent() != null) {
                    jumpVoiceCallActivity(sessionContext);
                } else {
                    LogUtil.reportLoganWithTag(TAG, "Agent数据异常, 打开语音通话页失败");
                }
            }
        });
    }

    /**
     * Left empty; all of this button's behavior lives in the click listener set in initPluginView.
     */
    @Override
    public void onOpen() {
    }

    private void jumpVoiceCallActivity(SessionContext sessionContext) {
        Activity activity = sessionContext.getActivity();
        // A finished or missing activity ends the call attempt before playback is paused or
        // anything is reported.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        ExoPlayerManager.getInstance().reportAndPause();
        IPermissionGuard guard = Privacy.createPermissionGuard();
        // A result above zero counts as granted.
        if (guard.checkPermission(activity, "Microphone", "Wow") > 0) {
            VoiceCallActivity.open(activity, sessionContext.getAgent(), sessionContext.getSessionExtra());
        } else {
            // The description view is added before the request and removed in the callback whether
            // permission was granted or not.
            FrameLayout vDecorView = ((FrameLayout) activity.getWindow().getDecorView());
            PermissionDescriptionView vPermView = new PermissionDescriptionView(activity);
            vDecorView.addView(vPermView);
            guard.requestPermission(activity, "Microphone", "jcyf-e4b399808a333f25", (PermissionCallback) (s, i) -> {
                // A denial shows the microphone rationale dialog instead of opening the call.
                if (i <= 0) {
                    ViewUtils.showPermRationaleDlg(activity, R.string.xm_sdk_perm_microphone);
                } else {
                    VoiceCallActivity.open(activity, sessionContext.getAgent(), sessionContext.getSessionExtra());
                }
                vDecorView.removeView(vPermView);
            });
        }
        // Runs right after the check or request is started, so it does not wait for the permission
        // result.
        if (sessionContext.getAgent() != null) {
            VoiceCallReportHelper.reportVoiceCallImageMC(activity, sessionContext.getAgent().agentId);
        }
    }
}
