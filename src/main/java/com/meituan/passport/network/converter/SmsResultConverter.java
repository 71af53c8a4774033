/*
 * Callback that receives a request's result after success.
 */
package com.meituan.passport.network.converter;

/**
 * 请求成功的回调
 */
public interface SmsResultConverter<T> {
    void onSuccess(T data);
}
