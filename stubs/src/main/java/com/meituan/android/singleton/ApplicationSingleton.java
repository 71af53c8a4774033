package com.meituan.android.singleton;

import android.app.Application;

/** Stand-in for the maker's singleton SDK: the application, kept in the ContextSingleton holder. */
public final class ApplicationSingleton {

    private ApplicationSingleton() {
    }

    public static void init(Application application) {
        ContextSingleton.init(application);
    }

    public static Application getInstance() {
        return ContextSingleton.getInstance() instanceof Application ? (Application) ContextSingleton.getInstance() : null;
    }
}
