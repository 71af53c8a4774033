package com.meituan.msc;

import android.app.Application;
import android.content.Context;

import com.meituan.msc.extern.IEnvInfo;
import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msi.MSIAppContext;

import org.robolectric.RuntimeEnvironment;

/**
 * Sets up MSC and MSI as the app's "msc.init" task does (MSCInitAdapter), for a release build.
 */
public class MscTestEnv {
    public static void init() {
        final Application application = RuntimeEnvironment.getApplication();
        MSIAppContext.init(application);
        MSCEnvHelper.init(new IEnvInfo() {
            public boolean isProdEnv() { return true; }
            public Context getApplicationContext() { return application; }
            public String getUUID() { return "uuid-test"; }
            public String getUserID() { return ""; }
            public String getBuildNumber() { return "1"; }
            public String getAppCode() { return "wow"; }
            public String getAppName() { return "wow"; }
            public String getAppID() { return "1"; }
            public String getAppVersionName() { return "1.17.0"; }
            public int getAppVersionCode() { return 1170; }
            public String getAliasAppName() { return "wow"; }
            public String getChannel() { return "test"; }
            public int getMobileAppId() { return 0; }
            public String getWXAppId() { return null; }
            public String getKNBHostScheme() { return "wow"; }
        });
    }
}
