/*
 * Abstract hook with one method, taking the current request chain, marked non-null, and the parsed
 * response JSON.
 */
package com.meituan.like.android.common.network.interceptor;

import androidx.annotation.NonNull;

import com.sankuai.meituan.retrofit2.Interceptor;

import org.json.JSONObject;

/**
 * ResponseInterceptorGroup 中的一个响应处理器：拿到已解析的响应 JSON，抛出 ApiException 即让本次请求失败
 */
public abstract class BaseResponseInterceptor {

    public abstract void handleIntercept(@NonNull Interceptor.Chain chain, JSONObject jsonObject);
}
