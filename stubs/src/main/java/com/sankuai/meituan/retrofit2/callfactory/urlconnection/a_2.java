// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;

import okhttp3.OkHttpClient;

/**
 * The plain-connection call factory; in this build it sends with a default OkHttp client.
 */
public final class a_2 extends OkHttp3CallFactory {

    private a_2() {
        super(new OkHttpClient());
    }

    public static a_2 d() {
        return new a_2();
    }
}
