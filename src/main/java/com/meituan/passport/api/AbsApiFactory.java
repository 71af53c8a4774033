/*
 * Builds a Retrofit client for the interface named by getApiClass, with Gson conversion and RxJava
 * call adapters. A non-empty local host from PassportConfig takes priority; otherwise subclasses
 * map an environment number to a base URL. Each create() call builds a new Retrofit instance.
 */
package com.meituan.passport.api;

import android.text.TextUtils;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.plugins.BasePlugin;
import com.meituan.passport.plugins.LoginPlugins;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

/**
 * 按环境选择服务地址，创建登录接口。PassportConfig 设了本机地址时发往本机。
 */
public abstract class AbsApiFactory<T> {

    public abstract Class<T> getApiClass();

    public abstract String getBaseUrl(int environment);

    public T create() {
        BasePlugin plugin = LoginPlugins.getInstance().getPrimaryPlugin();
        String localHost = PassportConfig.getInstance().getLocalHost();
        // The environment passed to getBaseUrl is the primary plugin's getPriority(), or 1 when no
        // plugin is registered; an empty local host counts as unset.
        String baseUrl = !TextUtils.isEmpty(localHost) ? localHost : getBaseUrl(plugin == null ? 1 : plugin.getPriority());
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // Retrofit's default call factory is kept unless the plugin supplies its own.
        if (plugin != null && plugin.getCallType() != null) {
            builder.callFactory(plugin.getCallType());
        }
        return builder.build().create(getApiClass());
    }
}
