/*
 * Ends an async operation in success, failure or cancellation.
 */
package com.meituan.msc.common.framework;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFail(String message, Exception e);

    void onCancel();
}
