/*
 * Thin wrapper over Android Log that writes everything under the tag "MSI".
 */
package com.meituan.msi.log;

import android.util.Log;

import com.meituan.msi.api.ApiResponse;

public class MsiLog {
    public static final String TAG = "MSI";

    public static void log(String msg) {
        // String.valueOf lets a null msg be logged as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * A null response is skipped. A successful one is logged at debug level and a failed one at
     * warning level.
     */
    public static void logApiResponse(ApiResponse<?> response) {
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            Log.d(TAG, String.valueOf(response));
        } else {
            Log.w(TAG, String.valueOf(response));
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
