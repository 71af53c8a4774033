// Stand-in for the maker's dynamic native-library loader. There is no library download server here:
// a library is available when the app ships it in its native library folder, and a download fails.
package com.meituan.android.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DynLoader {

    public static boolean available(Context context, String soName, int type) {
        if (context == null || soName == null || context.getApplicationInfo().nativeLibraryDir == null) {
            return false;
        }
        return new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(soName)).exists();
    }

    public static boolean load(String soName) {
        try {
            System.loadLibrary(soName);
            return true;
        } catch (Throwable e) {
            Log.w("DynLoader", "load " + soName + " failed: " + e);
            return false;
        }
    }

    public static void toggleDownload(DynDownloadCallback callback, DynLoadConfig config, boolean force) {
        if (callback != null) {
            callback.onFailure();
        }
    }
}
