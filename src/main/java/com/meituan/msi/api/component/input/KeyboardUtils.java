/*
 * Static helpers that show or hide the soft keyboard through InputMethodManager; none of them acts
 * when an activity or focused view is missing.
 */
package com.meituan.msi.api.component.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Uses the application's input service and the view's window token; does nothing when activity
     * is null.
     */
    public static void hideSoftKeyboard(final View view, Activity activity) {
        if (activity != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 主动唤起键盘
     */
    public static void showKeyboardOnFocus(Activity activity) {
        if (activity == null) {
            return;
        }
        //用来获取键盘管理器
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is null when nothing in the activity has focus. In that case no keyboard is shown.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the keyboard for a given view with no flags, and skips the call when the service is
     * unavailable.
     */
    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);  // 立即显示键盘
        }
    }

}
