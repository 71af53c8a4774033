// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Turns a Call into the return type of a service method; Factory answers null for types it does
 * not adapt.
 */
public interface CallAdapter<R, T> {
    Type responseType();

    T adapt(Call<R> call);

    abstract class Factory {
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }
}
