// Stand-in for the maker's network kernel (com.sankuai.meituan.kernel.net): call factories over OkHttp 3.
package com.sankuai.meituan.kernel.net.msi.callfactory;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

/**
 * Call factories of the mini-program network APIs, by use ("request", "upload", ...); each sends
 * with an OkHttp client.
 */
public final class MsiCallFactoryProvider {

    private MsiCallFactoryProvider() {
    }

    public static RawCall.Factory getCallFactory(String type) {
        return OkHttp3CallFactory.create(new OkHttpClient());
    }
}
