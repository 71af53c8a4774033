// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * A converted response: the raw response and the converted body (null for non-2xx codes, whose
 * body is errorBody()).
 */
public final class Response<T> {
    private final RawResponse raw;
    private final T body;
    private final ResponseBody errorBody;

    Response(RawResponse raw, T body, ResponseBody errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public RawResponse raw() {
        return raw;
    }

    public int code() {
        return raw.code();
    }

    public String message() {
        return raw.reason();
    }

    public List<Header> headers() {
        return raw.headers();
    }

    public boolean isSuccessful() {
        return raw.code() >= 200 && raw.code() < 300;
    }

    public T body() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }

    @Override
    public String toString() {
        return "Response{code=" + code() + ", message=" + message() + ", url=" + raw.url() + "}";
    }
}
