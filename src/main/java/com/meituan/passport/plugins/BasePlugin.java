/*
 * Default plugin settings. Environment 1 is used, and no call factory is given, so Retrofit keeps
 * its own.
 */
package com.meituan.passport.plugins;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import rx.Observable;

/**
 * 基础插件：环境（1 线上，2、3 测试）与网络请求使用的 CallFactory
 */
public abstract class BasePlugin {

    public int getPriority() {
        return 1;
    }

    public RawCall.Factory getCallType() {
        return null;
    }

    /**
     * 发出当前环境，请求据此选择服务地址
     */
    public Observable<String> getObservable() {
        // Emits the priority as text, e.g. "1" by default, then completes.
        return Observable.just(String.valueOf(getPriority()));
    }
}
