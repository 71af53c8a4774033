// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
