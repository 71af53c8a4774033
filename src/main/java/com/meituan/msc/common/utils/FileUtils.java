package com.meituan.msc.common.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /**
     * The named directory under the app's cache, created when missing.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
