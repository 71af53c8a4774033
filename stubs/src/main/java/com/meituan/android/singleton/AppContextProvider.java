package com.meituan.android.singleton;

import android.content.Context;

/** Stand-in for the maker's singleton SDK: reads the context that ContextSingleton holds. */
public final class AppContextProvider {

    private AppContextProvider() {
    }

    public static Context getContext() {
        return ContextSingleton.getInstance();
    }
}
