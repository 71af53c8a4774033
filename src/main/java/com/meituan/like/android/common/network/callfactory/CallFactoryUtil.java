/*
 * Builds the call factory for the Retrofit layer. An OkHttp client and an NV network service each
 * get a traffic-metrics interceptor before they are built. The NV service also gets
 * ResponseRxInterceptor, and mocking is switched on when EnvUtils reports an offline environment.
 * The two are combined into one factory that is set to route calls through NV.
 */
package com.meituan.like.android.common.network.callfactory;

import android.content.Context;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.like.android.common.network.interceptor.ResponseRxInterceptor;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;

import okhttp3.OkHttpClient;

public class CallFactoryUtil {
    public static final boolean DEFAULT_USE_NV_NETWORK = true;

    public static Ok3NvCallFactory createCallFactory(Context context) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // traffic metrics hook for the OkHttp client
        OkHttp3Wrapper.addInterceptor(clientBuilder);
        OkHttpClient client = clientBuilder.build();
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(context);
        // traffic metrics hook for the NV network service
        SharkWrapper.addInterceptor(builder);
        // The Rx interceptor and the mock flag must be set before build(), because the built
        // service is what the factory keeps; mocking is enabled only when EnvUtils.isOffline()
        // returns true.
        Ok3NvCallFactory factory = Ok3NvCallFactory.create(client, builder.addRxInterceptor(new ResponseRxInterceptor()).enableMock(EnvUtils.isOffline()).build());
        // Turns NV routing on for the returned factory, set here directly on each call.
        factory.setUseNv(true);
        return factory;
    }
}
