package com.meituan.android.singleton;

import com.meituan.android.mmpaas.MmpaasParams;

/** Stand-in for the maker's singleton SDK: app-wide values, read from the mmpaas parameter store. */
public final class AppSingletons {

    private static final AppSingletons INSTANCE = new AppSingletons();

    private AppSingletons() {
    }

    public static AppSingletons getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return MmpaasParams.INSTANCE.group("user").get("userId", "");
    }
}
