/*
 * Adapts the OperatorProvider interface to the OperatorLoginCenter singleton. authorize starts
 * initialization and pre-login with the application context, the given app id and the callback.
 * The China Mobile security phone query is passed straight through.
 */
package com.meituan.passport.onekeylogin.moduleinterface;

import com.meituan.android.singleton.AppContextProvider;
import com.meituan.passport.LoginCallback;
import com.meituan.passport.interfaces.OperatorProvider;
import com.meituan.passport.onekeylogin.OperatorLoginCenter;

public class OperatorModuleInterface implements OperatorProvider {

    @Override
    public void authorize(String appId, LoginCallback callback) {
        OperatorLoginCenter.INSTANCE.initAndPrelogin(AppContextProvider.getContext(), appId, callback);
    }

    @Override
    public String getChinaMobileSecurityPhone() {
        return OperatorLoginCenter.INSTANCE.getChinaMobileSecurityPhone();
    }
}
