// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.converter.gson;

import com.google.gson.Gson;

/**
 * The named form of a_2.
 */
public final class GsonConverterFactory extends a_2 {

    private GsonConverterFactory(Gson gson) {
        super(gson);
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }
}
