/*
 * Frame layout that zeroes the top system-window inset before FrameLayout's normal fitting.
 * Content is then not pushed below the top inset, such as the status bar, while the other insets
 * still apply. The caller's Rect is changed in place.
 */
package com.sankuai.xm.imui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FitSystemFrameLayout extends FrameLayout {
    public FitSystemFrameLayout(@NonNull Context context) {
        super(context);
    }

    public FitSystemFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }
}
