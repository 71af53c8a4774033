// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.callfactory.ok3nv;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;

import okhttp3.OkHttpClient;

/**
 * The factory that joins an OkHttp client and the NV network service. In this build every call
 * goes over the OkHttp client; b(flag) keeps whether the NV service was preferred.
 */
public final class a_2 extends OkHttp3CallFactory {
    private final Object nvNetworkService;
    private volatile boolean useNv;

    private a_2(OkHttpClient client, Object nvNetworkService) {
        super(client);
        this.nvNetworkService = nvNetworkService;
    }

    public static a_2 c(OkHttpClient client, Object nvNetworkService) {
        return new a_2(client == null ? new OkHttpClient() : client, nvNetworkService);
    }

    public void b(boolean useNv) {
        this.useNv = useNv;
    }
}
