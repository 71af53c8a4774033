/*
 * Success and error callback contract. SimpleCallback folds both paths into onResult, passing null
 * on any error, so a null success result looks the same as an error.
 */
package com.meituan.msc.common.interfaces;

import androidx.annotation.Nullable;

public interface Callback2<T> {
    void onSuccess(T result);

    void onError(int errorCode, String errorMsg, Throwable throwable);

    abstract class SimpleCallback<T> implements Callback2<T> {

        public abstract void onResult(@Nullable T result);

        @Override
        public void onSuccess(T result) {
            onResult(result);
        }

        @Override
        public void onError(int errorCode, String errorMessage, Throwable throwable) {
            onResult(null);
        }
    }
}
