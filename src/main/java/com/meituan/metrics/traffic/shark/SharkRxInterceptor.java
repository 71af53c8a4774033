/*
 * Counts the bytes of downloaded responses. onWrapper installs this object as an Rx interceptor on
 * a network-service builder, and intercept then adds each response's result length to one
 * process-wide counter.
 */
package com.meituan.metrics.traffic.shark;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.RxInterceptor;
import com.dianping.nvnetwork.Response;
import com.meituan.metrics.traffic.reflection.WrapperInterceptor;

import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;

/**
 * Shark 通道流量监控：累计响应的字节数
 */
public class SharkRxInterceptor implements RxInterceptor, WrapperInterceptor {

    /**
     * The counter is static, so every installed instance adds to one total, and the atomic add
     * keeps concurrent responses from losing counts.
     */
    private static final AtomicLong DOWN_BYTES = new AtomicLong();

    @Override
    public void onWrapper(Object builder) {
        // A builder of any other type is ignored and nothing is installed.
        if (builder instanceof NVDefaultNetworkService.Builder) {
            ((NVDefaultNetworkService.Builder) builder).addRxInterceptor(this);
        }
    }

    @Override
    public Observable<Response> intercept(RxInterceptor.Chain chain) {
        return chain.proceed(chain.request()).doOnNext(response -> {
            // A response without a result adds nothing but still passes downstream unchanged.
            if (response != null && response.result() != null) {
                DOWN_BYTES.addAndGet(response.result().length);
            }
        });
    }
}
