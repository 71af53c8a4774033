// Stand-in for the maker's storage-metrics helper: the app's own data folder (the parent of files/).
package com.meituan.android.cipstoragemetrics;

import android.content.Context;

import java.io.File;

public class AppDirUtils {
    public static File getAppDir(Context context) {
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().dataDir == null) {
            return null;
        }
        return new File(context.getApplicationInfo().dataDir);
    }
}
