// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;

import okhttp3.OkHttpClient;

/**
 * The plain-connection call factory; in this build it sends with a default OkHttp client.
 */
public final class UrlConnectionCallFactory extends OkHttp3CallFactory {

    private UrlConnectionCallFactory() {
        super(new OkHttpClient());
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }
}
