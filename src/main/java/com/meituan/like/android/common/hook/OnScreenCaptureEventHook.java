/*
 * Decides whether OnScreenCaptureEvent may register its screen-capture listener. registerHook
 * returns stop, which skips registration, in two cases: the device matches
 * NO_LISTEN_MEDIA_CHANGE_CHANNELS and no user is logged in, or the app is in the background.
 * Otherwise it returns proceed, and each skip is logged with TAG.
 */
package com.meituan.like.android.common.hook;

import android.content.Context;

import com.meituan.like.android.common.constant.AppChannelConstant;
import com.meituan.like.android.common.utils.AppChannelUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.init.AppForegroundChecker;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.msi.module.OnScreenCaptureEvent;
import com.meituan.passport.UserCenter;
import com.sankuai.waimai.manipulator.runtime.ManipulatorResult;

public class OnScreenCaptureEventHook {
    private static final String TAG = "OnScreenCaptureEventHook";

    /**
     * 游客态（指定渠道设备）或应用处于后台时，跳过截屏监听的注册
     */
    public static ManipulatorResult<Void> registerHook(OnScreenCaptureEvent initialThis, Context context, MsiDispatcher dispatcher) {
        // The login check runs only for matching channels, and it comes first, so a logged-out
        // user on such a device is skipped even in foreground.
        if (AppChannelUtil.isCurrentDeviceMatch(AppChannelConstant.NO_LISTEN_MEDIA_CHANGE_CHANNELS)) {
            UserCenter userCenter = UserCenter.getInstance();
            if (!userCenter.isLogin()) {
                LogUtil.reportLoganWithTag(TAG, "OnScreenCaptureEvent register on visitor, skip...");
                return ManipulatorResult.stop();
            }
        }
        if (AppForegroundChecker.isForeground()) {
            return ManipulatorResult.proceed();
        }
        LogUtil.reportLoganWithTag(TAG, "OnScreenCaptureEvent register on background, skip...");
        return ManipulatorResult.stop();
    }
}
