package com.meituan.android.singleton;

import android.content.Context;

/** Stand-in for the maker's singleton SDK (obfuscated name): b() reads the context that ContextSingleton holds. */
public final class c_2 {

    private c_2() {
    }

    public static Context b() {
        return ContextSingleton.getInstance();
    }
}
