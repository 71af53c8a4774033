/*
 * Gives static access to network-layer collaborators: the device id from the device plugin holder,
 * the token from the login plugins' token provider, and Account, User and Operator APIs from their
 * factory singletons. Nothing is cached here, and every call goes through to the plugin or
 * factory. Each API getter calls create again, so whether instances are shared is up to the
 * factory.
 */
package com.meituan.passport.network;

import androidx.annotation.RestrictTo;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.api.OperatorApi;
import com.meituan.passport.api.OperatorApiFactory;
import com.meituan.passport.api.UserApi;
import com.meituan.passport.api.UserApiFactory;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.plugins.DevicePluginHolder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ApiProvider {

    public static String getDeviceId() {
        return DevicePluginHolder.getInstance().getDeviceId();
    }

    public static String getToken() {
        return LoginPlugins.getInstance().getTokenProvider().getToken();
    }

    public static AccountApi getAccountApi() {
        return AccountApiFactory.getInstance().create();
    }

    public static UserApi getUserApi() {
        return UserApiFactory.getInstance().create();
    }

    public static OperatorApi getOperatorApi() {
        return OperatorApiFactory.getInstance().create();
    }
}
