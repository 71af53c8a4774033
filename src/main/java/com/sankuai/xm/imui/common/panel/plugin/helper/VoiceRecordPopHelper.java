/*
 * Shows a full-width popup pinned to the bottom of the screen while a voice message is recorded,
 * with looping frame animations and two visual states: recording and cancel. One lazily created
 * instance keeps the popup and its child views across uses. prepare inflates and caches the views
 * once. show positions the popup, resets it to the recording state and starts the animations.
 * dismiss, or the popup's own cancel button, stops the animations before closing, and the state
 * and tip setters do nothing until prepare has found their views.
 */
package com.sankuai.xm.imui.common.panel.plugin.helper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;

public class VoiceRecordPopHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process, so the cached
     * popup and views outlive any single recording.
     */
    private static VoiceRecordPopHelper instance;

    private PopupWindow popupWindow;
    private View waveImageView;
    private View bottomLightView;
    private View labelCancelTip;
    private View recordCancelCircle;
    private View recordPressArea;
    private TextView labelSendTip;

    public static VoiceRecordPopHelper getInstance() {
        if (instance == null) {
            instance = new VoiceRecordPopHelper();
        }
        return instance;
    }

    private VoiceRecordPopHelper() { }

    /**
     * Returns null until prepare has inflated the layout.
     */
    public View getRecordPressArea() {
        return recordPressArea;
    }

    /**
     * Toggles only when the running state differs from the request, so repeated calls change
     * nothing; the background is cast to AnimationDrawable and a null background returns early.
     */
    private void playBottomLightAnim(boolean play) {
        if (bottomLightView == null) {
            return;
        }
        AnimationDrawable lightAnim = (AnimationDrawable) bottomLightView.getBackground();
        if (lightAnim == null) {
            return;
        }
        if (play && !lightAnim.isRunning()) {
            lightAnim.start();
        } else if (!play && lightAnim.isRunning()) {
            lightAnim.stop();
        }
    }

    /**
     * The light is toggled first and on its own checks, so a missing wave view still lets the
     * light start or stop.
     */
    private void playWaveAnim(boolean play) {
        playBottomLightAnim(play);

        if (waveImageView == null) {
            return;
        }
        AnimationDrawable frameAnimation = (AnimationDrawable) waveImageView.getBackground();
        if (frameAnimation == null) {
            return;
        }
        if (play && !frameAnimation.isRunning()) {
            frameAnimation.start();
        } else if (!play && frameAnimation.isRunning()){
            frameAnimation.stop();
        }
    }

    /**
     * Animations are stopped first so the frame loops do not keep running while the popup is
     * hidden.
     */
    public void dismiss() {
        stopAnimation();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void prepare(Context context) {
        if (context == null) {
            return;
        }
        // Only the first call inflates; later calls, even with another context, reuse the cached
        // popup. Height is 330dp in pixels, e.g. 990px at density 3.
        if (popupWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
            View popView = inflater.inflate(R.layout.xm_sdk_send_panel_voice_plugin_recording_layout, null);
            popupWindow = new PopupWindow(popView
                    , ViewUtils.getScreenWidth(context.getApplicationContext())
                    , ViewUtils.dp2px(context.getApplicationContext(), 330.0F));
            //允许弹窗弹出iphone底部的宽度
            popupWindow.setClippingEnabled(false);
            waveImageView = popView.findViewById(R.id.iv_wave);
            bottomLightView = popView.findViewById(R.id.bottom_light_anim);
            labelCancelTip = popView.findViewById(R.id.xm_sdk_recording_cancel_tip);

            View cancelBtn = popView.findViewById(R.id.xm_sdk_recording_cancel_btn);
            recordCancelCircle = popView.findViewById(R.id.xm_sdk_recording_cancel_btn_circle);
            labelSendTip = popView.findViewById(R.id.xm_sdk_recording_send_tip);
            recordPressArea = popView.findViewById(R.id.xm_sdk_recording_press_btn);

            // Repeats the dismiss steps inline, so the popup can be cancelled from its own button
            // without the caller.
            cancelBtn.setOnClickListener(view -> {
                if (popupWindow != null) {
                    stopAnimation();
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Shows the highlighted cancel circle and the cancel tip in place of the send tip;
     * setRecording undoes exactly these three changes.
     */
    public void setCancel() {
        if (recordCancelCircle != null) {
            recordCancelCircle.setBackgroundResource(R.drawable.bg_btn_cancel_record_highlight);
        }
        if (labelSendTip != null) {
            labelSendTip.setVisibility(View.INVISIBLE);
        }
        if (labelCancelTip != null) {
            labelCancelTip.setVisibility(View.VISIBLE);
        }
    }

    public void setRecording() {
        if (recordCancelCircle != null) {
            recordCancelCircle.setBackgroundResource(R.drawable.bg_btn_cancel_record_default);
        }
        if (labelSendTip != null) {
            labelSendTip.setVisibility(View.VISIBLE);
        }
        if (labelCancelTip != null) {
            labelCancelTip.setVisibility(View.INVISIBLE);
        }
    }

    public void setTips(String tips) {
        if (labelSendTip != null) {
            labelSendTip.setText(tips);
        }
    }

    public void show(View parent, boolean hasCore) {
        if (parent == null) {
            return;
        }

        // Any null or failed popup ends in the catch below, which logs it.
        if (popupWindow == null) {
            prepare(parent.getContext());
        }
        try {
            // The y offset lifts the popup from the bottom edge: 50dp when hasCore is set, e.g.
            // 150px at density 3, otherwise 0.
            int bottom = hasCore ? ViewUtils.dp2px(parent.getContext(), 50.0F) : 0;
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, bottom);
            // Every show resets the recording look, so a cancel state left from the last use is
            // cleared.
            setRecording();
            startAnimation();
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("VoiceRecordPopHelper", "showAtLocation error: ", e);
        }
    }

    public void startAnimation() {
        playWaveAnim(true);
    }

    public void stopAnimation() {
        playWaveAnim(false);
    }
}
