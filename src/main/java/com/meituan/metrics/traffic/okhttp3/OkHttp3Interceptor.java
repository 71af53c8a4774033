/*
 * Adds itself as a network interceptor to an OkHttp client builder passed to onWrapper. For each
 * request it adds the request body length to UP_BYTES and the response body length to DOWN_BYTES.
 * Both totals are static atomic counters, shared by every client that has this interceptor.
 */
package com.meituan.metrics.traffic.okhttp3;

import com.meituan.metrics.traffic.reflection.WrapperInterceptor;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * OkHttp3 流量监控：累计请求与响应的字节数
 */
public class OkHttp3Interceptor implements Interceptor, WrapperInterceptor {

    static final AtomicLong UP_BYTES = new AtomicLong();
    static final AtomicLong DOWN_BYTES = new AtomicLong();

    @Override
    public void onWrapper(Object builder) {
        // Any other type of builder is ignored.
        if (builder instanceof OkHttpClient.Builder) {
            ((OkHttpClient.Builder) builder).addNetworkInterceptor(this);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Only a known positive length is counted. contentLength is -1 when the length is unknown,
        // and such bytes are not added.
        if (chain.request().body() != null && chain.request().body().contentLength() > 0) {
            UP_BYTES.addAndGet(chain.request().body().contentLength());
        }
        Response response = chain.proceed(chain.request());
        // Responses follow the same rule: an unknown or zero length adds nothing.
        if (response.body() != null && response.body().contentLength() > 0) {
            DOWN_BYTES.addAndGet(response.body().contentLength());
        }
        return response;
    }
}
