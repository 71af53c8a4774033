package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's singleton SDK: the app's shared HTTP call factories by name ("oknv", "defaultnvnetwork",
 * ...). There is no NV/Shark tunnel here, so each name is one factory over OkHttp.
 */
public final class CallFactorySingleton {

    private static final String DEFAULT = "default";
    private static final Map<String, RawCall.Factory> FACTORIES = new ConcurrentHashMap<>();

    private CallFactorySingleton() {
    }

    public static RawCall.Factory getInstance() {
        return getCallFactory(DEFAULT);
    }

    public static RawCall.Factory getCallFactory(String name) {
        return FACTORIES.computeIfAbsent(name, key -> OkHttp3CallFactory.create(null));
    }
}
