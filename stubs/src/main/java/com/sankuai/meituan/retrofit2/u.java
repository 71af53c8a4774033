// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.b_2;

import java.io.IOException;

/**
 * The interceptor type the callers implement.
 */
public interface u extends Interceptor {

    /**
     * The chain: request() is the request at this point, a(request) proceeds with it.
     */
    interface a_2 {
        Request request();

        b_2 a(Request request) throws IOException;
    }
}
