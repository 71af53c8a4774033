/*
 * Asynchronous result of an API: a response, or error code and message.
 */
package com.meituan.msi.api;

public interface ApiCallback<T> {
    void onSuccess(T response);

    void onFail(int code, String msg);
}
