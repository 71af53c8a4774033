// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.raw;

/**
 * The named form of a_2 and its factory.
 */
public interface RawCall extends a_2 {

    interface Factory extends a_2.a_3 {
    }
}
