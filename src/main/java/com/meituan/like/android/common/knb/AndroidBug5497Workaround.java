/*
 * Resizes the activity's content child so that a layout drawn under the status bar still shrinks
 * when the soft keyboard covers part of the window. assistActivity builds an instance that
 * attaches a global-layout listener to the first child of android.R.id.content; the listener holds
 * the instance. On each layout pass the listener records the child's first measured height once,
 * then tryResizeChildOfContent compares the window's visible height with the last value it saw. It
 * sets the child's height to the visible height plus the status bar, or restores the initial
 * height. The constructor reads child 0 and uses it directly, so the content view must already be
 * set.
 */
package com.meituan.like.android.common.knb;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.like.android.common.utils.StatusBarUtil;

/**
 * 处理沉浸式页面中弹出软键盘时布局无法随之调整的问题。
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private View childOfContent;
    private int statusBarHeight;
    private int initialContentHeight;
    private int visibleHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * 为页面启用软键盘弹出时的布局调整。
     * @param activity 已设置内容布局的activity。
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The first layout pass gives the unshrunk height, which later becomes the height to
            // restore once the keyboard hides.
            if (isFirstOnGlobalLayout) {
                initialContentHeight = childOfContent.getHeight();
                isFirstOnGlobalLayout = false;
            }
            tryResizeChildOfContent();
        });
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    /**
     * Field initializers run before the constructor body, so this is already true when the
     * listener is registered.
     */
    private boolean isFirstOnGlobalLayout = true;

    private void tryResizeChildOfContent() {
        int visibleHeight = computeVisibleHeight();
        // Returning on an unchanged height stops requestLayout from setting off another layout
        // pass with the same result. The previous value starts at 0, so the first pass always goes
        // on.
        if (visibleHeight == visibleHeightPrevious) {
            return;
        }
        int rootViewHeight = childOfContent.getRootView().getHeight();
        int heightDiff = rootViewHeight - visibleHeight;
        // The keyboard counts as shown when more than a quarter of the root height is hidden.
        // Example: root 2000, visible 1200 gives a difference of 800, which is more than 500, so
        // the height becomes statusBarHeight + 1200.
        if (heightDiff > (rootViewHeight / 4)) {
            frameLayoutParams.height = statusBarHeight + visibleHeight; // keyboard probably just became visible
        } else {
            frameLayoutParams.height = initialContentHeight; // keyboard probably just became hidden
        }
        childOfContent.requestLayout();
        visibleHeightPrevious = visibleHeight;
    }

    /**
     * The height is bottom minus top of the window's visible frame, so it leaves out both the area
     * above the frame's top and the area the keyboard covers.
     */
    private int computeVisibleHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
