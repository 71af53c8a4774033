package com.meituan.like.android.home;

import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.passport.LoginState;

/**
 * 首页状态管理：while a HomeActivity is attached, its HomeAssistProxy runs the start-up tasks (user info, update
 * check, MSI events, XHS registration, operation dialog, screen recording) and the login receiver. Coming back
 * to the front after a login or logout reloads the user info, and so does the user-center tab.
 */
public class HomeStateManager {

    public final HomeAssistProxy assistProxy = new HomeAssistProxy();
    public HomeActivity activity;
    public boolean loggedInOnPause;

    public void attach(HomeActivity activity) {
        this.activity = activity;
        loggedInOnPause = LoginState.isLoggedIn();
        assistProxy.initialize(activity);
        assistProxy.registerLoginReceiver(activity);
    }

    public void detach() {
        assistProxy.release();
        if (activity != null) {
            assistProxy.unregisterLoginReceiver(activity);
            activity = null;
        }
    }

    public void onPause(HomeActivity activity) {
        loggedInOnPause = LoginState.isLoggedIn();
    }

    public void onResume(HomeActivity activity) {
        if (loggedInOnPause != LoginState.isLoggedIn()) {
            loggedInOnPause = LoginState.isLoggedIn();
            assistProxy.fetchUserInfo();
        }
    }

    public void onMineTabResume() {
        assistProxy.fetchUserInfo();
    }
}
