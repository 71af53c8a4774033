package com.meituan.passport.network.converter;

/**
 * 请求成功的回调（SmsResultConverter 的另一个名字）
 */
public interface SuccessCallback<T> extends SmsResultConverter<T> {
}
