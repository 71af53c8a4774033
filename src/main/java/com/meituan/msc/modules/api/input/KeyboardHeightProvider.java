/*
 * Measures the soft keyboard height with a zero-width, full-height popup window whose soft input
 * mode is adjust-resize. When the keyboard opens, the popup's visible display frame shrinks. A
 * global layout listener ignores height changes of 200 px or less and passes larger ones to
 * handleGlobalLayout. That method derives the keyboard height from the screen height, zeroes it in
 * cases where the gap is not a keyboard, and throttles notifications to the
 * InputSelectionListener. Callers set the listener and call show once the activity's content view
 * is attached. dismissPopup detaches everything.
 */
package com.meituan.msc.modules.api.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowInsets;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.meituan.msc.common.utils.ScreenUtil;
import com.meituan.msc.lib.R;
import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * desc : keyboard height listener
 **/
public class KeyboardHeightProvider extends PopupWindow {

    /**
     * Last reported height as an absolute value, compared on each layout to decide whether to
     * notify.
     */
    public int keyboardHeight;
    /**
     * elapsedRealtime of the last notification, used for the 100 ms repeat window.
     */
    public long lastUpdateTime;
    public View contentView;
    public View parentView;
    public Activity activity;
    public InputSelectionListener listener;
    public int orientation; // current activity orientation
    public int portraitKeyboardHeight; // last keyboard height when activity orientation is portrait
    public int landscapeKeyboardHeight; // last keyboard height when activity orientation is not portrait

    public OnGlobalLayoutListener layoutListener;

    @SuppressLint("InflateParams")
    public KeyboardHeightProvider(final Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflator.inflate(R.layout.msc_appbrand_popupwindow, null, false);
        setContentView(this.contentView);
        // Adjust-resize lets the keyboard shrink this popup's window, which is what
        // getWindowVisibleDisplayFrame measures.
        setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering page content, while full height lets its frame
        // span the whole screen.
        setWidth(0);
        setHeight(LayoutParams.MATCH_PARENT);

        layoutListener = new OnGlobalLayoutListener() {
            // Starts at 0, so the first layout with a frame taller than 200 px is always handled.
            public int previousHeight = 0;

            @Override
            public void onGlobalLayout() {
                View view = contentView;
                if (view == null || activity == null) {
                    return;
                }
                Rect frame = new Rect(); // the area of content in the window
                view.getWindowVisibleDisplayFrame(frame);

                int currentHeight = frame.height();
                // For example, previous 2200 and current 1400 differ by 800 and are handled, while
                // a change from 2200 to 2050 is ignored.
                if (currentHeight - previousHeight > 200 || previousHeight - currentHeight > 200) {
                    // Updated only when the threshold is crossed, so small drifts are measured
                    // against the last accepted height.
                    previousHeight = frame.height();
                    handleGlobalLayout();
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Removing the listener first stops further measurements. Clearing activity makes later show,
     * updateOrientation and handleGlobalLayout calls return early.
     */
    public void dismissPopup() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        this.listener = null;
        this.activity = null;
        try {
            dismiss();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns the cached orientation when the popup has already been dismissed.
     */
    public final int updateOrientation() {
        if (activity == null) {
            return orientation;
        }
        orientation = activity.getResources().getConfiguration().orientation;
        return orientation;
    }

    public final void handleGlobalLayout() {
        if (activity == null) {
            MSCLogger.w("KeyboardHeightProvider", "handleOnGlobalLayout activity is null!");
            return;
        }
        ScreenUtil.updateScreenSize(activity);
        int screenHeight = ScreenUtil.getScreenHeight();
        Rect windowVisibleFrame = new Rect(); // the area of content in the window
        contentView.getWindowVisibleDisplayFrame(windowVisibleFrame);
        int orientation = updateOrientation();

        // height of keyboard = height of screen - visible height
        int kbHeight = screenHeight - windowVisibleFrame.bottom;
        MSCLogger.d("KeyboardHeightProvider", "kbHeight = screenHeight - windowVisibleFrame.bottom: ", screenHeight, " - ", windowVisibleFrame.bottom, " = ", kbHeight);

        // the visible frame matches the activity height, so no keyboard is shown
        int activityHeight = ScreenUtil.getActivityHeight(activity);
        // Matching either the frame height or its bottom counts as no keyboard. For example,
        // activity 2200 with a frame from 140 to 2340 has height 2200, so the result is 0.
        if (activityHeight == windowVisibleFrame.bottom - windowVisibleFrame.top
                || activityHeight == windowVisibleFrame.bottom) {
            MSCLogger.d("KeyboardHeightProvider", "activityHeight: ", activityHeight, ", kbHeight := 0");
            kbHeight = 0;
        }

        // With the navigation bar hidden, gaps under 300 px are treated as no keyboard; a 120 px
        // gap becomes 0.
        if (ScreenUtil.isNavigationBarHidden()) {
            if (kbHeight < 300) {
                MSCLogger.d("KeyboardHeightProvider", "kbHeight ", kbHeight, " < 300, := 0");
                kbHeight = 0;
            }

        } else {
            int naviBarHeight = ScreenUtil.getSystemNavigationBarHeight(activity);
            MSCLogger.d("KeyboardHeightProvider", "getSystemNavigationBarHeight: ", naviBarHeight);
            // Falls back to the bottom system window inset when the reported navigation bar height
            // is 0.
            if (naviBarHeight == 0) {
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                naviBarHeight = windowInsets.getSystemWindowInsetBottom();
                MSCLogger.d("KeyboardHeightProvider", "getSystemWindowInsetBottom: ", naviBarHeight);
            }
            // A gap exactly equal to the navigation bar is the bar itself; for example, 2340 −
            // 2214 = 126 with a 126 px bar gives 0.
            if (naviBarHeight == screenHeight - windowVisibleFrame.bottom) {
                MSCLogger.d("KeyboardHeightProvider", "naviBarHeight == screenHeight - windowVisibleFrame.bottom, kbHeight = 0: ", naviBarHeight, " == ", screenHeight, " - ", windowVisibleFrame.bottom);
                kbHeight = 0;
            }
        }

        MSCLogger.d("KeyboardHeightProvider", "calculated keyboardHeight: ", kbHeight);
        // Notifies when the value changed, or when 100 ms or more have passed since the last
        // notification. So 840 at t=0 is sent, 840 again at t=50 is dropped, and 840 at t=150 is
        // sent.
        if (keyboardHeight != Math.abs(kbHeight) // 值有变化
                || SystemClock.elapsedRealtime() - lastUpdateTime >= 100) { // 2次距离超过100ms

            // The stored value is absolute, but the listener receives kbHeight as computed.
            keyboardHeight = Math.abs(kbHeight);
            if (kbHeight == 0) {
                notifyListener(0, orientation);

            } else {
                // Portrait and non-portrait heights are kept in separate fields; both branches
                // notify the same way.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitKeyboardHeight = kbHeight;
                    notifyListener(kbHeight, orientation);

                } else {
                    landscapeKeyboardHeight = kbHeight;
                    notifyListener(kbHeight, orientation);
                }
            }

            lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Does nothing once dismissPopup has cleared the listener.
     */
    public final void notifyListener(int keyboardHeight, int orientation) {
        if (listener != null) {
            listener.onSelectionChanged(keyboardHeight, orientation);
        }
    }

    /**
     * showAtLocation needs the parent's window token, so the popup is shown only when not already
     * showing, the parent is attached, and the activity is alive and not finishing. The background
     * is set to a transparent color, and show errors are logged instead of thrown.
     */
    public void show() {
        if (!isShowing()
                && parentView != null
                && parentView.getWindowToken() != null
                && activity != null
                && !activity.isFinishing()) {
            setBackgroundDrawable(new ColorDrawable(0));
            try {
                showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
            } catch (Exception e) {
                MSCLogger.e("KeyboardHeightProvider", e);
            }
        }
    }

    public void setKeyboardListener(InputSelectionListener listener) {
        this.listener = listener;
    }
}
