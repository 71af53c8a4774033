/*
 * Bottom-anchored alert that asks the user to check the volume and offers two buttons. Each button
 * forwards to a weakly held VolumeAlertListener and then dismisses the dialog. show and onCreate
 * both skip or close the dialog when its Activity is no longer alive. Back presses and outside
 * taps are disabled, so the two buttons are the only way to close it.
 */
package com.meituan.like.android.im.manager.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.base.util.ActivityUtils;

import java.lang.ref.WeakReference;

/**
 * 音量提醒弹窗
 */
public class VolumeAlertDialog extends AlertDialog {

    /**
     * Weak, so the dialog does not keep its listener reachable; when the reference is cleared, a
     * press just dismisses.
     */
    public final WeakReference<VolumeAlertListener> listenerRef;

    public VolumeAlertDialog(Context context, VolumeAlertListener listener) {
        super(context);
        listenerRef = new WeakReference<>(listener);
    }

    public interface VolumeAlertListener {
        void onAdjusted();

        void onSilentEnter();
    }

    private void onSilentEnterClicked(View view) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSilentEnter();
        }
        dismiss();
    }

    private void onAdjustedClicked(View view) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAdjusted();
        }
        dismiss();
    }

    @Override
    public void show() {
        // Activity 已失效时不展示. getContext() wraps the activity in the dialog's theme.
        Activity activity = ActivityUtils.getActivity(getContext());
        // A context that resolves to no Activity still shows; only a resolved Activity that is no
        // longer alive is skipped.
        if (activity != null && !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activity 已失效时不展示
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity != null && !ActivityUtils.isActivityAlive(activity)) {
                this.dismiss();
                return;
            }
        }

        super.onCreate(savedInstanceState);

        // layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.layout_volume_alert_dialog, null);

        setContentView(dialogView);
        ((TextView) findViewById(R.id.tv_silently_enter)).setOnClickListener(this::onSilentEnterClicked);
        ((TextView) findViewById(R.id.tv_adjusted)).setOnClickListener(this::onAdjustedClicked);

        Window window = getWindow();
        if (window != null) {
            final int offset = ViewUtils.dp2px(getContext(), 12f); // 距离底边
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the window's other settings while width,
            // height, gravity and offset are changed.
            layoutParams.copyFrom(window.getAttributes());
            // Example: if 12 dp converts to 36 px on a 1080 px wide screen, the width is 1080 - 72
            // = 1008 px, and y lifts the dialog 36 px above the bottom edge.
            layoutParams.width = ViewUtils.getScreenWidth(getContext()) - offset * 2;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = offset;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(R.drawable.bg_volume_alert_dialog);
        }

        // 禁止点击外部或返回键关闭
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
