package com.meituan.android.mrn.config;

/**
 * Holds the AppProvider that the host app set up (MRNConfigurator.setAppProvider).
 */
public final class AppProviderHolder {

    private static volatile AppProvider appProvider;

    private AppProviderHolder() {
    }

    public static AppProvider getAppProvider() {
        return appProvider;
    }

    public static void setAppProvider(AppProvider provider) {
        appProvider = provider;
    }
}
