// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

/**
 * The callback type some callers name; the same as Callback.
 */
public interface f_2<T> extends Callback<T> {
}
