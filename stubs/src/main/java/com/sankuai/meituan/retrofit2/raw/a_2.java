// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * One HTTP exchange; a_3 makes them (the call factory).
 */
public interface a_2 {
    Request request();

    b_2 execute() throws IOException;

    void cancel();

    interface a_3 {
        a_2 get(Request request);
    }
}
