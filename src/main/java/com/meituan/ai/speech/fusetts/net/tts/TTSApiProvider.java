/*
 * Builds Retrofit TTSApi instances backed by OkHttp and caches one per base URL and timeout, so
 * repeated lookups reuse the same client.
 */
package com.meituan.ai.speech.fusetts.net.tts;

import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TTSApiProvider {

    /**
     * Keyed by the string that getOrCreateApi builds from the base URL and the timeout.
     */
    public Map<String, TTSApi> apiCache = new HashMap<>();

    /**
     * The single timeOut value, in seconds, applies to connect, read and write; the traffic
     * interceptor is added before the builder is configured and built.
     */
    public final OkHttpClient createClient(int timeOut) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttp3Wrapper.addInterceptor(builder); // 流量监控
        return builder
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
        .build();
    }

    // 按 baseUrl 与超时时间缓存 Api 实例
    public synchronized TTSApi getOrCreateApi(int timeOut, String baseUrl) {
        // For example, base URL b with timeout 10 gives key b@@10, so the same URL with timeout 20
        // gets a separate client; the method lock keeps concurrent callers from building two
        // instances for one key.
        String cacheKey = baseUrl + "@@" + timeOut;
        if (apiCache.containsKey(cacheKey)) {
            return apiCache.get(cacheKey);
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttp3CallFactory callFactory = OkHttp3CallFactory.create(createClient(timeOut));
        builder.baseUrl(baseUrl);
        builder.callFactory(callFactory);
        builder.addConverterFactory(GsonConverterFactory.create());

        Retrofit build = builder.build();
        TTSApi ttsApi = build.create(TTSApi.class);
        apiCache.put(cacheKey, ttsApi);
        return ttsApi;

    }
}
