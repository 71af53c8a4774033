/*
 * Singleton that reads the app context from EnvContext on every call, so it returns null until
 * EnvContext.setContext has run.
 */
package com.sankuai.xm.base;

import android.content.Context;

/**
 * The app the SDK runs in.
 */
public class AppEnvironment {
    private static final AppEnvironment sInstance = new AppEnvironment();

    public static AppEnvironment getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return EnvContext.getInstance().getContext();
    }
}
