/*
 * Sets up operator one-tap login. It hands the login plugins one hook per operator type ("1", "2"
 * and "0"), each carrying that operator's app id and key. It then asks the phone number manager to
 * prefetch the local number for the app launch scene.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.passport.manager.PreFetchPhoneNumberManager;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.plugins.OperatorHook;

/**
 * 运营商一键登录：注入各运营商 SDK 的 appId/appKey，启动时预取本机号码。
 */
public class UnicomLoginInitTask extends AuroraTask {

    private static final String SCENE_APP_LAUNCH = "appLaunch";

    @Override
    public void execute(Application application) {
        LoginPlugins.getInstance().setOperatorHooks(hook("1", "YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY"),
                hook("2", "YOUR_CUCC_APP_ID", "YOUR_CUCC_APP_KEY"), hook("0", "YOUR_CTCC_APP_ID", "YOUR_CTCC_APP_KEY"));
        // Runs only after the hooks are installed, and passes null as the second argument.
        PreFetchPhoneNumberManager.getInstance().preFetch(SCENE_APP_LAUNCH, null);
    }

    /**
     * Each call returns a new hook whose getters return the three values captured here unchanged.
     */
    private static OperatorHook hook(String type, String appId, String appKey) {
        return new OperatorHook() {
            @Override
            public String getOperatorType() {
                return type;
            }

            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public String getAppKey() {
                return appKey;
            }
        };
    }
}
