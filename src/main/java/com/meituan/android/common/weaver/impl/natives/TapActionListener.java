/*
 * Callbacks for touch-down, scroll and single-tap gestures on a window.
 */
package com.meituan.android.common.weaver.impl.natives;

public interface TapActionListener {
    void onDown();

    void onScroll();

    void onClick();
}
