// Stand-in for the maker's crash reporter: init keeps the config; no crash server is reached and no handler is set.
package com.meituan.crashreporter;

import android.content.Context;
import android.util.Log;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private volatile c_2 config;

    public static b_2 d() {
        return INSTANCE;
    }

    public void f(Context context, c_2 config) {
        this.config = config;
        Log.d("CrashReporter", "init, process " + (config == null ? "" : config.n()));
    }
}
