// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The raw HTTP response of a call: url, code, reason, headers and body.
 */
public final class RawResponse {
    private final String url;
    private final int code;
    private final String reason;
    private final List<Header> headers;
    private final ResponseBody body;

    private RawResponse(Builder builder) {
        this.url = builder.url;
        this.code = builder.code;
        this.reason = builder.reason;
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public int code() {
        return code;
    }

    public String reason() {
        return reason;
    }

    public List<Header> headers() {
        return headers;
    }

    public ResponseBody body() {
        return body;
    }

    /**
     * Builder: body(body) replaces the body, build() builds.
     */
    public static final class Builder {
        private String url;
        private int code;
        private String reason;
        private final List<Header> headers = new ArrayList<>();
        private ResponseBody body;

        public Builder() {
        }

        public Builder(RawResponse response) {
            this.url = response.url;
            this.code = response.code;
            this.reason = response.reason;
            this.headers.addAll(response.headers);
            this.body = response.body;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers.clear();
            this.headers.addAll(headers);
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public RawResponse build() {
            return new RawResponse(this);
        }
    }
}
