/*
 * Finishes a one-key login for a fragment host. It dismisses a full-screen OneKeyLoginFragment and
 * reports success when a User arrives. It then passes the user, code 500 and the half-screen flag
 * to LoginResultHelper, even when the user is null. With only a fragment constructor, the activity
 * override runs only if activityRef is assigned directly.
 */
package com.meituan.passport.network.successcallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.halfscreenlogin.OneKeyLoginFragment;
import com.meituan.passport.pojo.User;
import com.meituan.passport.statistics.LoginReport;
import com.meituan.passport.utils.LoginResultHelper;

public class UserLoginSuccessCallback extends FragmentSuccessCallback<User> {

    public UserLoginSuccessCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onSuccessFragment(User user, Fragment fragment) {
        // A missing or detached fragment is reported as a failed phase with -1, and nothing else
        // happens.
        if (fragment == null || !fragment.isAdded()) {
            LoginReport.reportOneKeyLoginPhase(true, -1);
            return;
        }

        FragmentActivity activity = fragment.getActivity();
        boolean isHalfScreen = LoginResultHelper.isHalfScreen(activity);
        if (user != null) {
            // Half-screen hosts keep the fragment; only a full-screen OneKeyLoginFragment is
            // closed, with state loss allowed.
            if (!isHalfScreen && fragment instanceof OneKeyLoginFragment) {
                OneKeyLoginFragment onKeyFragment = ((OneKeyLoginFragment) fragment);
                onKeyFragment.dismissAllowingStateLoss();
            }
            //登录成功数
            LoginReport.reportOneKeyLoginSuccess();
        }
        LoginResultHelper.handleLoginResult(user, activity, 500, isHalfScreen);

    }

    @Override
    public void onSuccessActivity(User user, FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            LoginReport.reportOneKeyLoginPhase(true, -1);
            return;
        }
        if (user != null) {
            //登录成功数
            LoginReport.reportOneKeyLoginSuccess();
        }
        LoginResultHelper.handleLoginResult(user, activity, 500, LoginResultHelper.isHalfScreen(activity));
    }
}
