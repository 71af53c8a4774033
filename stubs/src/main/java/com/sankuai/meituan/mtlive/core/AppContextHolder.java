// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): its application context, the
// app's (ContextSingleton).
package com.sankuai.meituan.mtlive.core;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

public final class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return ContextSingleton.getInstance();
    }
}
