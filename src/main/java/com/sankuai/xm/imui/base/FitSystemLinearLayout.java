/*
 * Linear layout that zeroes the top system-window inset and passes the rest to LinearLayout's
 * default fitting. Only the bottom, left and right insets can become padding. The passed Rect
 * itself is modified.
 */
package com.sankuai.xm.imui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class FitSystemLinearLayout extends LinearLayout {
    public FitSystemLinearLayout(Context context) {
        super(context);
    }

    public FitSystemLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }
}
