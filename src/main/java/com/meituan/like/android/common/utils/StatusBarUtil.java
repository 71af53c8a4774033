/*
 * Gives the status bar height in pixels and adds it as top padding to views.
 */
package com.meituan.like.android.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 状态栏工具
 */
public final class StatusBarUtil {

    private static final int DEFAULT_STATUS_BAR_HEIGHT_DP = 24;

    private StatusBarUtil() {
    }

    /**
     * 状态栏高度（px），取不到系统值时按 24dp 计算
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        // Looks up the framework's status_bar_height dimen by name; 0 means it was not found.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            int height = resources.getDimensionPixelSize(resId);
            if (height > 0) {
                return height;
            }
        }
        // The fallback converts 24dp to px with rounding: at density 2.75, 24*2.75+0.5 = 66.5,
        // which the int cast makes 66.
        return (int) (DEFAULT_STATUS_BAR_HEIGHT_DP * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * 在 view 顶部留出状态栏高度的空白（沉浸式页面下内容不被状态栏遮挡）
     */
    public static void setStatusBarSpace(View view) {
        if (view == null) {
            return;
        }
        // Adds to the existing top padding, so calling this twice on the same view adds the height
        // twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
