/*
 * Replaces onOverScrolled for React Native vertical and horizontal scroll views and cuts short a
 * scroll whose scroller has reached its final position but still reports itself unfinished. The
 * first call of either overload decides once whether the work is needed, from
 * DeviceInfoUtil.isHonorDevice() and SDK_INT >= 34, and caches the answer in needHookStatus; later
 * calls on other devices return at once. The scroller is read by reflection from the view's
 * mScroller field. Both overloads share needHookStatus and errorReported, so at most one failure
 * report is sent per process run.
 */
package com.meituan.like.android.common.hook;

import android.os.Build;
import android.widget.OverScroller;

import com.facebook.react.views.scroll.ReactHorizontalScrollView;
import com.facebook.react.views.scroll.ReactScrollView;
import com.meituan.android.mrn.utils.ReflectUtil;
import com.meituan.like.android.common.utils.DeviceInfoUtil;
import com.meituan.like.android.common.utils.LogUtil;

/**
 * 荣耀设备 Android 14 及以上，在 onOverScrolled 中，
 * 若 scroller 已滚动到终点但未结束，则主动终止其动画
 */
public class ReactScrollViewHook {
    private static final String TAG = "ReactScrollViewHook";

    private static final int SDK_VERSION_ANDROID_14 = 34;

    /**
     * Hook 状态，默认是 STATUS_DEFAULT，首次调用时根据设备与系统版本确定 NEED_HOOK 或 NEED_NOT_HOOK
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int NEED_HOOK = 1;
    private static final int NEED_NOT_HOOK = 2;
    /**
     * Set on the first call of either overload and never reset, so the device and version check is
     * not repeated.
     */
    private static int needHookStatus = STATUS_DEFAULT;
    /**
     * Shared by both failure paths in both overloads: once any report is sent, later failures stay
     * silent.
     */
    private static boolean errorReported = false;

    // 垂直滚动
    public static void onOverScrolled(ReactScrollView thiz, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (needHookStatus == STATUS_DEFAULT) {
            if (DeviceInfoUtil.isHonorDevice() && Build.VERSION.SDK_INT >= SDK_VERSION_ANDROID_14) {
                needHookStatus = NEED_HOOK;
                LogUtil.reportLoganWithTag(TAG, "Hook onOverScrolled, 需要Hook滚动事件");
            } else {
                needHookStatus = NEED_NOT_HOOK;
                LogUtil.reportLoganWithTag(TAG, "Hook onOverScrolled, 不需要Hook滚动事件");
            }
        }
        if (needHookStatus == NEED_NOT_HOOK) {
            return;
        }
        OverScroller scroller = null;
        try {
            // A failed reflective read is ignored here. It surfaces below as a null scroller,
            // which is reported once.
            scroller = (OverScroller) ReflectUtil.getField(thiz, "mScroller");
        } catch (Exception e) {
            // ignore
        }
        if (scroller != null) {
            try {
                // For example, a scroll ending at y=1200 is aborted when getCurrY() is already
                // 1200 but isFinished() is false. At y=1180 it is left running.
                if (!scroller.isFinished() && scroller.getCurrY() == scroller.getFinalY()) {
                    scroller.abortAnimation();
                }
            } catch (Exception e) {
                if (!errorReported) {
                    errorReported = true;
                    String errorMsg = String.valueOf(e);
                    LogUtil.reportRaptor(ReactScrollViewHook.class, TAG, "Hook onOverScrolled 失败, abortAnimation 抛出异常, e = " + errorMsg);
                }
            }
        } else {
            // 上报一次
            if (!errorReported) {
                errorReported = true;
                LogUtil.reportRaptor(ReactScrollViewHook.class, TAG, "Hook onOverScrolled 失败, scroller 为空");
            }
        }
    }

    // 水平滚动
    public static void onOverScrolled(ReactHorizontalScrollView thiz, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (needHookStatus == STATUS_DEFAULT) {
            if (DeviceInfoUtil.isHonorDevice() && Build.VERSION.SDK_INT >= SDK_VERSION_ANDROID_14) {
                needHookStatus = NEED_HOOK;
                LogUtil.reportLoganWithTag(TAG, "Hook onOverScrolled, 需要Hook滚动事件");
            } else {
                needHookStatus = NEED_NOT_HOOK;
                LogUtil.reportLoganWithTag(TAG, "Hook onOverScrolled, 不需要Hook滚动事件");
            }
        }
        if (needHookStatus == NEED_NOT_HOOK) {
            return;
        }
        OverScroller scroller = null;
        try {
            scroller = (OverScroller) ReflectUtil.getField(thiz, "mScroller");
        } catch (Exception e) {
            // ignore
        }
        if (scroller != null) {
            try {
                // Uses the same rule as the vertical overload but on the X axis: only an
                // unfinished scroller with getCurrX() == getFinalX() is aborted.
                if (!scroller.isFinished() && scroller.getCurrX() == scroller.getFinalX()) {
                    scroller.abortAnimation();
                }
            } catch (Exception e) {
                if (!errorReported) {
                    errorReported = true;
                    String errorMsg = String.valueOf(e);
                    LogUtil.reportRaptor(ReactScrollViewHook.class, TAG, "Hook onOverScrolled 失败, abortAnimation 抛出异常, e = " + errorMsg);
                }
            }
        } else {
            // 上报一次
            if (!errorReported) {
                errorReported = true;
                LogUtil.reportRaptor(ReactScrollViewHook.class, TAG, "Hook onOverScrolled 失败, scroller 为空");
            }
        }
    }
}
