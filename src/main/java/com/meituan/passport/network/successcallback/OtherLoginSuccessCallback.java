/*
 * Finishes a verification-code login once a User arrives, for a fragment or an activity host. Both
 * paths report error -1 and stop if the host is gone. They report success for a non-null user,
 * then pass the user, code 200 and the half-screen flag to LoginResultHelper, which runs even when
 * the user is null.
 */
package com.meituan.passport.network.successcallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.halfscreenlogin.VerifyCodeLoginFragment;
import com.meituan.passport.pojo.User;
import com.meituan.passport.statistics.LoginReport;
import com.meituan.passport.utils.LoginResultHelper;

public class OtherLoginSuccessCallback extends FragmentSuccessCallback<User> {

    public OtherLoginSuccessCallback(FragmentActivity activity) {
        super(activity);
    }

    public OtherLoginSuccessCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onSuccessFragment(User user, Fragment fragment) {
        // A detached fragment has no usable activity, so the result helper is not reached.
        if (fragment == null || !fragment.isAdded()) {
            LoginReport.reportVerifyCodeLoginError(-1);
            return;
        }

        FragmentActivity activity = fragment.getActivity();
        boolean isHalfScreen = LoginResultHelper.isHalfScreen(activity);
        if (user != null) {
            //登录成功数
            LoginReport.reportVerifyCodeLoginSuccess();
            // Only a full-screen VerifyCodeLoginFragment is closed here; state loss is allowed in
            // case its state was already saved.
            if (!isHalfScreen && fragment instanceof VerifyCodeLoginFragment) {
                VerifyCodeLoginFragment verifyCodeLoginFragment = ((VerifyCodeLoginFragment) fragment);
                verifyCodeLoginFragment.dismissAllowingStateLoss();
            }
        }
        LoginResultHelper.handleLoginResult(user, activity, 200, isHalfScreen);
    }

    @Override
    public void onSuccessActivity(User user, FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            LoginReport.reportVerifyCodeLoginError(-1);
            return;
        }
        if (user != null) {
            //登录成功数
            LoginReport.reportVerifyCodeLoginSuccess();
        }
        LoginResultHelper.handleLoginResult(user, activity, 200, LoginResultHelper.isHalfScreen(activity));
    }
}
