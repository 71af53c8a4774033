/*
 * Builds a Retrofit instance for one base URL and exposes the generic GET call declared by
 * ResourceApiRetrofitService. The constructor wires in the app-wide call factory, the RxJava call
 * adapter, the Gson converter and any given interceptors. getRequest then creates the service
 * proxy from that instance and delegates to it, returning an unexecuted Call.
 */
package com.dianping.prenetwork.web.request;

import android.content.Context;

import com.meituan.android.mrn.config.CallFactoryProvider;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;
import java.util.Map;

public class RetrofitResourceClient implements ResourceApiRetrofitService {

    public Retrofit retrofit;

    public RetrofitResourceClient(Context context, String baseUrl, List<Interceptor> interceptors) {
        Retrofit.Builder builder = (new Retrofit.Builder())
                .baseUrl(baseUrl)
                .callFactory(CallFactoryProvider.getCallFactory(context.getApplicationContext()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
        // Interceptors are optional and added only when the list is non-empty; ResourceRequestTask
        // passes null.
        if (!CollectionUtils.isEmpty(interceptors)) {
            builder.addInterceptors(interceptors);
        }
        this.retrofit = builder.build();
    }

    /**
     * Plain factory with no caching, so each call builds a fresh Retrofit.
     */
    public static RetrofitResourceClient create(Context context,String baseUrl, List<Interceptor> interceptors) {
        return new RetrofitResourceClient(context, baseUrl, interceptors);
    }

    @Override
    public Call<ResponseBody> getRequest(Map<String, String> headers, String url, Map<String, Object> params) {
        // A new proxy is created on every call, and the returned Call still has to be executed or
        // enqueued by the caller, as doInBackground does.
        return retrofit.create(ResourceApiRetrofitService.class).getRequest(headers, url, params);
    }
}
