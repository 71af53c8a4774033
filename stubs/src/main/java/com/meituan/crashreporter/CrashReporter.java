// Stand-in for the maker's crash reporter: init keeps the config; no crash server is reached and no handler is set.
package com.meituan.crashreporter;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    private volatile CrashReporterConfig config;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context, CrashReporterConfig config) {
        this.config = config;
        Log.d("CrashReporter", "init, process " + (config == null ? "" : config.getProcessName()));
    }
}
