// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The raw HTTP response of a call: url, code, reason, headers and body.
 */
public final class b_2 {
    private final String url;
    private final int code;
    private final String reason;
    private final List<o> headers;
    private final ResponseBody body;

    private b_2(a_2 builder) {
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

    public List<o> headers() {
        return headers;
    }

    public ResponseBody body() {
        return body;
    }

    /**
     * Builder: g(body) replaces the body, h() builds.
     */
    public static final class a_2 {
        private String url;
        private int code;
        private String reason;
        private final List<o> headers = new ArrayList<>();
        private ResponseBody body;

        public a_2() {
        }

        public a_2(b_2 response) {
            this.url = response.url;
            this.code = response.code;
            this.reason = response.reason;
            this.headers.addAll(response.headers);
            this.body = response.body;
        }

        public a_2 url(String url) {
            this.url = url;
            return this;
        }

        public a_2 code(int code) {
            this.code = code;
            return this;
        }

        public a_2 reason(String reason) {
            this.reason = reason;
            return this;
        }

        public a_2 headers(List<o> headers) {
            this.headers.clear();
            this.headers.addAll(headers);
            return this;
        }

        public a_2 g(ResponseBody body) {
            this.body = body;
            return this;
        }

        public b_2 h() {
            return new b_2(this);
        }
    }
}
