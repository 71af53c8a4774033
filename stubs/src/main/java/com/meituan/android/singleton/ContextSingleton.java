package com.meituan.android.singleton;

import android.content.Context;

/**
 * Stand-in for the maker's singleton SDK: the one holder of the application context. The other names the code reads
 * it under (ContextHolder, AppContextProvider, ApplicationSingleton) read this holder.
 */
public final class ContextSingleton {

    private static volatile Context sContext;

    private ContextSingleton() {
    }

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    public static Context getInstance() {
        return sContext;
    }
}
