/*
 * Static helpers that report success or failure to a callback and do nothing when the callback is
 * null, so callers skip the null check.
 */
package com.sankuai.xm.base.callback;

/**
 * Calls a callback that may be null.
 */
public class CallbackUtils {
    public static <T> void notifySuccess(Callback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public static void notifyFailure(Callback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
