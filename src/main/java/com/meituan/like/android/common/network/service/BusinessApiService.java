/*
 * Builds and holds one shared Retrofit-backed LikeApis client for business requests. On its first
 * call, getInstance creates the service from the application context. The constructor runs
 * networkInit to set NVGlobal flags, then assembles Retrofit with the environment base URL, a
 * context-based call factory, Gson conversion, RxJava calls on the io scheduler and an ordered
 * interceptor chain. Because apis is final and built once, the base URL and environment flags are
 * fixed when the instance is created.
 */
package com.meituan.like.android.common.network.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.MtRetrofitInterceptor;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.callfactory.CallFactoryUtil;
import com.meituan.like.android.common.network.interceptor.ApiExceptionInterceptor;
import com.meituan.like.android.common.network.interceptor.CommonParamInterceptor;
import com.meituan.like.android.common.network.interceptor.ResponseInterceptorGroup;
import com.meituan.like.android.common.utils.EnvUtils;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Description：业务网络请求service 描述
 */
public final class BusinessApiService {

    private static BusinessApiService INSTANCE;
    public final LikeApis apis;
    public static final String TEST_ENV_HOST = "http://api.test.example";
    public static final String RELEASE_ENV_HOST = "https://api.example";

    private BusinessApiService(Context context) {
        apis = createApiRepo(context);
    }

    @NonNull
    private List<Interceptor> buildInterceptors(Context context) {
        // Interceptors keep the order in which they are added: CommonParamInterceptor, then
        // MtRetrofitInterceptor, then a group that holds ApiExceptionInterceptor as the last
        // entry.
        final List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new CommonParamInterceptor(context));
        interceptors.add(new MtRetrofitInterceptor(context));
        ResponseInterceptorGroup interceptorGroup = new ResponseInterceptorGroup();
        interceptorGroup.addInterceptor(new ApiExceptionInterceptor());
        interceptors.add(interceptorGroup);
        return interceptors;
    }

    private LikeApis createApiRepo(Context context) {
        // Sets the NVGlobal flags before the call factory below is created.
        networkInit();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .callFactory(CallFactoryUtil.createCallFactory(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptors(buildInterceptors(context))
                .build()
                .create(LikeApis.class);
    }

    @NonNull
    public static BusinessApiService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BusinessApiService(MainApplication.getAppContext());
        }
        return INSTANCE;
    }

    public void networkInit() {
        NVGlobal.setDebug(EnvUtils.isOffline());
        NVGlobal.setBackgroundMode(false);
    }

    private String getBaseUrl() {
        // A local domain takes precedence over offline. Otherwise, offline selects TEST_ENV_HOST
        // and any other case selects RELEASE_ENV_HOST.
        if (EnvUtils.getInstance().isDomainLocal()) {
            return EnvUtils.getInstance().getLocalHost();
        }
        return EnvUtils.getInstance().isDomainOffline() ? TEST_ENV_HOST : RELEASE_ENV_HOST;
    }
}
