// Stand-in for the maker's page-render (weaver) SDK: its log, the parts of a message joined, to the Android log.
package com.meituan.android.common.weaver.impl.utils;

import android.util.Log;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.d("Weaver", sb.toString());
    }
}
