/*
 * Watches the activity's global layouts to measure the soft keyboard from the window's visible
 * frame, and sends each changed height to its observers as an Integer. The constructor registers
 * the listener and reads the last saved height. setEnable(true) is needed before heights are saved
 * or observers are notified, and onDetach unregisters everything. In full-screen windows it also
 * sets the content view's height to leave room for the keyboard.
 */
package com.sankuai.xm.imui.common.panel.plugin.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.base.SdkPreferences;

import java.util.Observable;

public class KeyboardHelper extends Observable implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String KEYBOARD_HEIGHT = "xm_sdk_keyboard_height";
    /**
     * Last positive keyboard height, loaded from preferences so it is known before the keyboard
     * first opens.
     */
    private int mKeyboardHeight;
    /**
     * Largest visible-frame bottom seen so far; once it exceeds the screen height, the frame's
     * height is used instead of its bottom.
     */
    private int mMaxBottom = 0;
    private boolean mIsVisible;
    private boolean mIsFullScreen;
    private int mPrevHeight;
    private int mScreenHeight;
    private int mOriginalHeight;
    private boolean mEnable;
    private Activity mActivity;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View mContentView;
    private ViewGroup.LayoutParams contentLayoutParams;

    public KeyboardHelper(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        mActivity = activity;
        this.layoutListener = layoutListener;
        // With a null activity nothing is registered and contentLayoutParams stays null, so
        // onGlobalLayout never runs and resizeContent does nothing.
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            Rect rect = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            mMaxBottom = rect.bottom;
            mIsFullScreen = ViewUtils.isFullScreen(mActivity);
            mScreenHeight = ViewUtils.getScreenHeight(mActivity);
            mContentView = activity.findViewById(android.R.id.content);
            contentLayoutParams = mContentView.getLayoutParams();
            mOriginalHeight = contentLayoutParams.height;
        }
        mKeyboardHeight = SdkPreferences.getInstance().getInt(KEYBOARD_HEIGHT, 0);

    }

    /**
     * Example: a screen height of 2000 and a visible bottom of 1200 give 800; with no keyboard the
     * bottom equals the screen height and the result is 0.
     */
    private int computeKeyboardHeight() {
        Rect rect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        mMaxBottom = Math.max(mMaxBottom, rect.bottom);
        if (mMaxBottom > mScreenHeight) {//全面屏
            return mScreenHeight - (rect.bottom -rect.top);
        } else {
            return mScreenHeight - rect.bottom;
        }
    }

    /**
     * Probes by hiding the keyboard: the hide call returns true only if the keyboard was showing,
     * and in that case it is shown again, so a visible keyboard briefly closes and reopens.
     */
    public static boolean isKeyboardShow(Context context, View editText) {
        if (context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)) {
                imm.showSoftInput(editText, 0);
                return true;
            }
        }
        return false;
    }

    public int getWindowMarginBottom(View view) {
        Rect rect = new Rect();
        view.getRootView().getWindowVisibleDisplayFrame(rect);
        // Same formula as computeKeyboardHeight, applied to the given view's root, but mMaxBottom
        // is not updated.
        return mScreenHeight - (mMaxBottom > mScreenHeight ? rect.bottom - rect.top : rect.bottom);
    }

    public void onDetach() {
        if (null != mActivity) {
            mActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        mActivity = null;
        deleteObservers();
    }

    @Override
    public void onGlobalLayout() {
        int iHeight = computeKeyboardHeight();
        // Visible means taller than a quarter of the screen, which is 500 pixels on a 2000-pixel
        // screen.
        mIsVisible = iHeight > mScreenHeight / 4;
        if (layoutListener != null) {
            layoutListener.onGlobalLayout();
        }
        // The wrapped listener runs on every layout, but the code below runs only when the height
        // changes.
        if (iHeight == mPrevHeight) {
            return;
        }
        mPrevHeight = iHeight;
        if (mIsFullScreen) {
            // Example: screen 2000 and keyboard 800 give a content height of 1200; a zero height
            // restores the original layout height.
            int height = iHeight > 0 ? mScreenHeight - iHeight : mOriginalHeight;
            if (contentLayoutParams.height != height) {
                contentLayoutParams.height = height;
                mContentView.requestLayout();
            }
        }

        // mPrevHeight is already updated, so a change seen while disabled is not sent after
        // enabling until the height changes again.
        if (!mEnable) {
            return;
        }
        // Only positive heights are saved, so closing the keyboard keeps the last open height.
        if (iHeight > 0 && mKeyboardHeight != iHeight) {
            mKeyboardHeight = iHeight;
            SdkPreferences.getInstance().edit().putInt(KEYBOARD_HEIGHT, iHeight).apply();
        }

        setChanged();
        notifyObservers(iHeight);
    }

    public void resizeContent() {
        if (contentLayoutParams != null && mIsFullScreen) {
            // Uses the saved height, so the content can be sized before the keyboard reports a new
            // one.
            contentLayoutParams.height = mScreenHeight - mKeyboardHeight;
            mContentView.requestLayout();
        }
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public boolean isKeyboardVisible() {
        return mIsVisible;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }
}
