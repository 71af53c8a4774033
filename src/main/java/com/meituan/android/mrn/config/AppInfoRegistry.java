package com.meituan.android.mrn.config;

/**
 * The app info is the AppProvider that the host app set up; null until then.
 */
public final class AppInfoRegistry {

    private AppInfoRegistry() {
    }

    public static AppInfo getAppInfo() {
        return AppProviderHolder.getAppProvider();
    }
}
