/*
 * Sets up the MSC runtime for the main process and the ":mscMiniApp0" process. It first makes sure
 * the MSI app context exists. It then registers an environment object whose getters either return
 * values captured from the injected parameters or read the shared device, user, build and service
 * groups at call time. Finally it starts the CSS library, optionally caps the permission deny
 * count, and installs a city controller and a user center that also read the shared groups on each
 * call.
 */
package com.talmetia.android.wrapper.msc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.android.mmpaas.ParamGroup;
import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;
import com.meituan.android.msc.csslib.CssLibInitializer;
import com.meituan.msc.common.config.MSCConfig;
import com.meituan.msc.extern.CityController;
import com.meituan.msc.extern.IEnvInfo;
import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msc.extern.MSCUserCenter;
import com.meituan.msc.modules.api.msi.permission.PermissionModule;
import com.meituan.msi.MSIAppContext;

public class MSCInitAdapter {
    /**
     * Runs only after the listed initializers have finished, and only in the two named processes.
     * Optional parameters arrive as null, or as false for the booleans, when nothing supplies
     * them.
     */
    @Init(id = "msc.init", dependsInitIds = {
            "statistics.init", "BabelTask", "logan.init",
            "crash.init", "ddd.init", "msi.init"
    }, supportMultipleProcess = true, onlyRunOnProcess = {"main", ":mscMiniApp0", })
    public static void init(Application application,
                            @AutoWired(id = "debug", propArea = "build", propKey = "debug") boolean debug,
                            @AutoWired(id = "mscAppCode", appSupplyOnlyName = "mscAppCode") String msc_app_code,
                            @AutoWired(id = "ddAppName", propArea = "service", propKey = "ddAppName") String dd_app_name,
                            @AutoWired(id = "appId", propArea = "service", propKey = "appId") String appId,
                            @AutoWired(id = "appIdDebug", optional = true, propArea = "service", propKey = "appIdDebug") String appId_debug,
                            @AutoWired(id = "versionCode", propArea = "build", propKey = "versionCode") int versionCode,
                            @AutoWired(id = "versionName", propArea = "build", propKey = "versionName") String versionName,
                            @AutoWired(id = "wxAppId", optional = true, propArea = "service", propKey = "wxAppId") String wxAppId,
                            @AutoWired(id = "mscAliasAppName", optional = true, appSupplyOnlyName = "mscAliasAppName") String msc_aliasname,
                            @AutoWired(id = "knbOpenUrl", appSupplyOnlyName = "knbOpenUrl") String knbOpenUrl,
                            @AutoWired(id = "enableLimitLocationCount", optional = true, appSupplyOnlyName = "enableLimitLocationCount") boolean enableLimitLocationCount
                            ) {
        // The check means that whichever initializer runs first sets up the MSI context, and this
        // call does not repeat it.
        if (!MSIAppContext.isInitialized()) {
            MSIAppContext.init(application);
        }
        // These groups are captured by the anonymous IEnvInfo, so values written later, such as
        // "userId" from the login initializer, are what its getters return.
        MmpaasParams params = MmpaasParams.INSTANCE;
        ParamGroup deviceProps = params.group("device");
        ParamGroup userProps = params.group("user");
        ParamGroup buildProps = params.group("build");
        ParamGroup serviceProps = params.group("service");

        MSCEnvHelper.init(new IEnvInfo() {
            @Override
            public boolean isProdEnv() {
                // A debug build is reported as a non-production environment.
                return !debug;
            }

            @Override
            public Context getApplicationContext() {
                return application.getApplicationContext();
            }

            @Override
            public String getUUID() {
                return deviceProps.get("uuid", "");
            }

            @Override
            public String getUserID() {
                return userProps.get("userId", "");
            }

            @Override
            public String getBuildNumber() {
                return buildProps.get("buildNum", "");
            }

            //msc appcode
            @Override
            public String getAppCode() {
                return msc_app_code;
            }

            @Override
            public String getAppName() {
                return dd_app_name;
            }

            @Override
            public String getAppID() {
                // The debug id wins only in a debug build with a non-empty appIdDebug. For
                // example, debug=true with appIdDebug "x" returns "x", while debug=true with
                // appIdDebug null or "" returns appId, and debug=false always returns appId.
                if (debug && !TextUtils.isEmpty(appId_debug)) {
                    return appId_debug;
                }
                return appId;
            }

            @Override
            public String getAppVersionName() {
                return versionName;
            }

            @Override
            public int getAppVersionCode() {
                return versionCode;
            }

            @Override
            public String getAliasAppName() {
                return msc_aliasname;
            }

            @Override
            public String getChannel() {
                return buildProps.get("channel", "");
            }

            @Override
            public int getMobileAppId() {
                // Falls back to 0 here, whereas MRNAppConfig falls back to -1 for the same key.
                return serviceProps.get("catAppId", 0);
            }

            @Override
            public String getWXAppId() {
                return wxAppId;
            }

            @Override
            public String getKNBHostScheme() {
                return knbOpenUrl;
            }

        });

        CssLibInitializer.init(application.getApplicationContext());

        // The deny cap is applied only when the app enables it. Otherwise PermissionModule keeps
        // its own setting.
        if (enableLimitLocationCount) {
            PermissionModule.setMaxDenyCount(MSCConfig.getMaxDenyCount());
        }

        MSCEnvHelper.setCityController(new CityController() {
            public final ParamGroup cityProps = MmpaasParams.INSTANCE.group("city");

            @Override
            public long getCityId() {
                // Reads "cityId", not the "locateCityId" used by MRN, and returns -1 when it is
                // unset.
                return cityProps.get("cityId", -1L);
            }
        });

        MSCEnvHelper.setMSCUserCenter(new MSCUserCenter() {

            public final ParamGroup userProps = MmpaasParams.INSTANCE.group("user");

            // Login status is derived from the token read at call time, so it follows login and
            // logout.
            @Override
            public boolean isLogin() {
                return !TextUtils.isEmpty(getToken());
            }

            @Override
            public String getToken() {
                // Returns "" when no token is stored, and the login initializer writes "" on
                // logout, so isLogin then returns false.
                return userProps.get("token", "");
            }

        });
    }
}
