/*
 * Wires the passport login library into the app at startup and keeps the shared "user" parameter
 * group in step with login state. `init` stores the join key and sets up the context and
 * application singletons only when they are still empty. It installs each login plugin, using the
 * injected one or a default built from the shared parameter groups. It then subscribes to login
 * events and writes the token, phone, name, id and login type into the "user" group, which other
 * initializers such as the MSC user center read at call time.
 */
package com.talmetia.android.wrapper.login;

import android.app.Application;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.android.mmpaas.ParamGroup;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.CallFactorySingleton;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.plugins.BasePlugin;
import com.meituan.passport.plugins.ImagePlugin;
import com.meituan.passport.plugins.LocationPlugin;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.plugins.OpenUrlPlugin;
import com.meituan.passport.plugins.UserIdSupplier;
import com.meituan.passport.pojo.User;
import com.talmetia.android.wrapper.mtguard.MTGuardAdapter;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;

import rx.functions.Action1;

public class LoginInit {
    /**
     * Run by the init framework under id "login.init". joinKey must be supplied by the app, while
     * the four plugin parameters are optional and arrive as null when nothing is wired, which is
     * what selects the defaults below.
     */
    @Init(id = "login.init")
    public static void init(Application application,
                            @AutoWired(id = "joinKey", appSupplyOnlyName = "joinKey")String joinKey,
                            @AutoWired(id = "rest", optional = true) BasePlugin plugin,
                            @AutoWired(id = "finger", optional = true)UserIdSupplier userIdSupplier,
                            @AutoWired(id = "location", optional = true)LocationPlugin locationPlugin,
                            @AutoWired(id = "image", optional = true)ImagePlugin imagePlugin) {

        PassportConfig.getInstance().setJoinKey(joinKey);

        // Setting up only when empty means an earlier initializer that already registered a
        // context keeps its value.
        if (ContextSingleton.getInstance() == null) {
            ContextSingleton.init(application);
        }

        if (ApplicationSingleton.getInstance() == null) {
            ApplicationSingleton.init(application);
        }

        LoginPlugins plugins = LoginPlugins.getInstance();
        // The default BasePlugin reads its values at call time, so later changes to the parameter
        // groups take effect without reinstalling it.
        plugins.setBasePlugin(plugin == null ? new BasePlugin() {

                    @Override
                    public int getPriority() {
                        // Priority is the "env" entry of the "user" group, falling back to 1 when
                        // the key is absent.
                        return MmpaasParams.INSTANCE.group("user").get("env", 1);
                    }

                    @Override
                    public RawCall.Factory getCallType() {
                        return CallFactorySingleton.getCallFactory("oknv");
                    }
                } : plugin);
        // The default fingerprint comes from MTGuard with the provider held by MTGuardAdapter, and
        // any IOException from it reaches the caller.
        plugins.setUserIdSupplier(userIdSupplier == null ? new UserIdSupplier() {
                    @Override
                    public String getDeviceFingerprint() throws IOException {
                        return MTGuard.deviceFingerprintData(MTGuardAdapter.fingerprintProvider);
                    }
                } : userIdSupplier);
        // Empty anonymous subclasses keep every base-class default of the location and image
        // plugins.
        plugins.setLocationPlugin(locationPlugin == null ? new LocationPlugin() {

                }: locationPlugin);
        plugins.setImagePlugin(imagePlugin == null ? new ImagePlugin() {} : imagePlugin);
        // Unlike the other plugins, the open-URL plugin has no injected alternative. It returns
        // the "knb" group's "openURL" at each call, or "" when unset.
        plugins.setOpenUrlPlugin(new OpenUrlPlugin() {
                    @Override
                    public String getOpenUrl() {
                        return MmpaasParams.INSTANCE.group("knb").get("openURL", "");
                    }
                });

        // The subscription is not kept, so it is never unsubscribed and every later event through
        // this UserCenter reaches the handler.
        UserCenter.getInstance(application)
                .loginEventObservable()
                .subscribe(new Action1<UserCenter.LoginEvent>() {
                    @Override
                    public void call(UserCenter.LoginEvent loginEvent) {
                        // These defaults are what any event other than login or update writes. For
                        // example, a logout leaves token "", userId "-1" and loginType -1 in the
                        // group, which MSC then reads as logged out.
                        String loginToken = "", loginMobile = "", loginName = "", userId = "-1";
                        int loginType = -1;
                        if (UserCenter.LoginEventType.login.equals(loginEvent.type) ||
                                UserCenter.LoginEventType.update.equals(loginEvent.type)) {
                            User user = loginEvent.user;
                            loginToken = user.token;
                            loginMobile = user.mobile;
                            loginName = user.username;
                            // The numeric id is stored as a decimal string, so id 42 becomes "42".
                            userId = Long.toString(user.id);
                            loginType = UserCenter.getInstance(application).getLoginType();
                        }
                        // The five keys are written on every event, so no stale value from an
                        // earlier session survives.
                        ParamGroup userProps = MmpaasParams.INSTANCE.group("user");
                        userProps.put("loginType", loginType);
                        userProps.put("userId", userId);
                        userProps.put("token", loginToken);
                        userProps.put("userName", loginName);
                        userProps.put("phone", loginMobile);
                    }
                });

    }

}
