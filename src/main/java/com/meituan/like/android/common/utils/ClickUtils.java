package com.meituan.like.android.common.utils;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Debounces clicks per View by remembering each view's last accepted click time in a WeakHashMap,
 * so entries for discarded views can be collected.
 */
public class ClickUtils {

    private static final long DEFAULT_INTERVAL = 500; // 点击间隔时间(毫秒)
    private static final WeakHashMap<View, Long> lastClickMap = new WeakHashMap<>();

    /**
     * 判断是否连续快速点击
     *
     * @param view 被点击的View
     * @return 是否连续快速点击
     */
    public static boolean isFastDoubleClick(View view) {
        long currentTime = System.currentTimeMillis();
        Long lastClickTime = lastClickMap.get(view);

        // 如果上次点击时间在DEFAULT_INTERVAL毫秒内，则判定为快速点击
        if (lastClickTime != null && (currentTime - lastClickTime) <= DEFAULT_INTERVAL) {
            return true;
        }

        // 更新View的最后点击时间
        lastClickMap.put(view, currentTime);
        return false;
    }
}
