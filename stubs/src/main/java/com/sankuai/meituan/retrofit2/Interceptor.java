// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.b_2;

import java.io.IOException;

/**
 * Sees each request before it is sent and the raw response after. Implementations call
 * chain.a(request) to pass the request on.
 */
public interface Interceptor {
    b_2 intercept(u.a_2 chain) throws IOException;
}
