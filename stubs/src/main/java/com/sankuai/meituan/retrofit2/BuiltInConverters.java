// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.Streaming;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Answers ResponseBody (buffered unless the method is @Streaming), RequestBody and Void, so
 * services need no converter for them.
 */
final class BuiltInConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == ResponseBody.class) {
            boolean streaming = false;
            for (Annotation annotation : annotations) {
                if (annotation instanceof Streaming) {
                    streaming = true;
                }
            }
            if (streaming) {
                return value -> value;
            }
            return value -> {
                byte[] bytes = value.bytes();
                return ResponseBody.create(value.contentType(), bytes.length, new ByteArrayInputStream(bytes));
            };
        }
        if (type == Void.class) {
            return value -> {
                value.close();
                return null;
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof Class && RequestBody.class.isAssignableFrom((Class<?>) type)) {
            return (Converter<RequestBody, RequestBody>) value -> value;
        }
        return null;
    }
}
