/*
 * Wraps both PopupWindow.update overloads in try/catch. An exception thrown by update is reported
 * through LogUtil.reportRaptor instead of reaching the caller, and on failure the popup is left as
 * it was.
 */
package com.meituan.like.android.common.hook;

import android.widget.PopupWindow;

import com.meituan.like.android.common.utils.LogUtil;

public class PopupWindowHook {

    public static void hookUpdate(PopupWindow thiz, int x, int y, int width, int height, boolean force) {
        try {
            thiz.update(x, y, width, height, force);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            // Both overloads report under the same key "PopupWindowHook" and differ only in the
            // message text.
            LogUtil.reportRaptor(PopupWindowHook.class, "PopupWindowHook", "PopupWindow update(...) error = " + errorMsg);
        }
    }

    public static void hookUpdate(PopupWindow thiz) {
        try {
            thiz.update();
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            LogUtil.reportRaptor(PopupWindowHook.class, "PopupWindowHook", "PopupWindow update() error = " + errorMsg);
        }
    }

}
