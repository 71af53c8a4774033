package com.meituan.like.android.userinterest;

import com.meituan.like.android.common.lifecycle.AppLifecycle;

/**
 * 用户兴趣偏好页辅助类
 */
public class UserInterestHelper {

    /**
     * True while the interest page is open, so a login made from it does not also open Home: the page goes on
     * to Home itself after submit or skip.
     */
    public static boolean isInterestPageShowing() {
        return AppLifecycle.getInstance().isHasActivity(UserInterestActivity.class.getName());
    }
}
