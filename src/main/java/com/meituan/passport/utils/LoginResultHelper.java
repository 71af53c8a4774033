/*
 * Completes a successful login by passing the user and login type to UserCenter and then closing
 * the login page.
 */
package com.meituan.passport.utils;

import android.app.Activity;

import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;

/**
 * 登录结果的统一处理：成功时交给 UserCenter，并关闭登录页
 */
public class LoginResultHelper {

    /**
     * 登录页以半屏样式展示时，结果页由登录页一并关闭
     */
    public static boolean isHalfScreen(Activity activity) {
        // Any other activity, including null, gives false.
        return activity instanceof LoginActivity && ((LoginActivity) activity).isHalfScreenMode();
    }

    /**
     * @param loginType 200 短信验证码登录，500 运营商一键登录
     */
    public static void handleLoginResult(User user, Activity activity, int loginType, boolean isHalfScreen) {
        // A null user does nothing, so the page stays open.
        if (user == null) {
            return;
        }
        UserCenter.getInstance(activity).loginSuccess(user, loginType);
        // Closes only a login page that is not already finishing, so finish is not called twice.
        if (activity instanceof LoginActivity && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
