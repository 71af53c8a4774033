// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Sees each request before it is sent and the raw response after. Implementations call
 * chain.proceed(request) to pass the request on.
 */
public interface Interceptor {
    RawResponse intercept(Chain chain) throws IOException;

    /**
     * The chain: request() is the request at this point, proceed(request) proceeds with it.
     */
    interface Chain {
        Request request();

        RawResponse proceed(Request request) throws IOException;
    }
}
