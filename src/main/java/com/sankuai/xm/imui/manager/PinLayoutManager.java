/*
 * Shows a short-lived tip in the given container: a white 12sp label with padding based on a 4dp
 * dimension, centred, then removed after 1.5 seconds.
 */
package com.sankuai.xm.imui.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.like.android.R;

/**
 * 消息被记住 (PIN) 后在按钮处显示的提示
 */
public class PinLayoutManager {
    private static final long TIP_DURATION = 1500L;

    public static void showPinTip(Context context, FrameLayout container) {
        if (context == null || container == null) {
            return;
        }
        TextView tip = new TextView(context);
        tip.setText(R.string.xm_sdk_pin_tip);
        tip.setTextColor(Color.WHITE);
        // The one-argument setTextSize uses sp units.
        tip.setTextSize(12);
        tip.setBackgroundResource(R.drawable.xm_sdk_pin_tip_bg);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        // Horizontal padding is twice the vertical: 8dp at the sides, 4dp at top and bottom.
        tip.setPadding(padding * 2, padding, padding * 2, padding);
        container.addView(tip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Removal is posted on the container; each call adds and later removes its own label.
        container.postDelayed(() -> container.removeView(tip), TIP_DURATION);
    }
}
