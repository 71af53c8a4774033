// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.callfactory.ok3nv;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;

import okhttp3.OkHttpClient;

/**
 * The factory that joins an OkHttp client and the NV network service. In this build every call
 * goes over the OkHttp client; setUseNv(flag) keeps whether the NV service was preferred.
 */
public final class Ok3NvCallFactory extends OkHttp3CallFactory {
    private final Object nvNetworkService;
    private volatile boolean useNv;

    private Ok3NvCallFactory(OkHttpClient client, Object nvNetworkService) {
        super(client);
        this.nvNetworkService = nvNetworkService;
    }

    public static Ok3NvCallFactory create(OkHttpClient client, Object nvNetworkService) {
        return new Ok3NvCallFactory(client == null ? new OkHttpClient() : client, nvNetworkService);
    }

    public void setUseNv(boolean useNv) {
        this.useNv = useNv;
    }
}
