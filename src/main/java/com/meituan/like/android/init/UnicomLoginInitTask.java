package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.passport.manager.PreFetchPhoneNumberManager;

/**
 * 运营商一键登录：启动时预取本机号码。
 */
public class UnicomLoginInitTask extends AuroraTask {

    private static final String SCENE_APP_LAUNCH = "appLaunch";

    @Override
    public void execute(Application application) {
        PreFetchPhoneNumberManager.getInstance().preFetch(SCENE_APP_LAUNCH, null);
    }
}
