// Stand-in for the maker's DIO file utilities: a file last read before access checking began is only logged.
package com.meituan.dio.utils;

import android.util.Log;

import java.io.File;

public class DioFileUtils {
    public static void handleStaleFile(File file) {
        if (file != null) {
            Log.d("DioFileUtils", "stale dio file " + file.getAbsolutePath());
        }
    }
}
