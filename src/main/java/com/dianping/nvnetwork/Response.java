/*
 * Response value built through Builder, whose package-private constructor copies the status code,
 * headers, body bytes, error object, business code, tunnel and source. Only tunnel and source are
 * public, non-final fields, so they can still be reassigned after build. isSuccess() judges a
 * response from the error and status code alone. newBuilder() makes a rebuilt response that shares
 * the header map and result array of its source.
 */
package com.dianping.nvnetwork;

import java.util.HashMap;

/**
 * A response of the NV network service. tunnel names the channel that carried it (2 is the Shark long connection,
 * 0 plain HTTP) and source where it came from (1 the long connection itself, 0 a direct HTTP fallback).
 */
public class Response {

    /**
     * Public and not final, unlike the other fields, so code holding a response can set tunnel and
     * source directly after build.
     */
    public int tunnel;
    public int source;

    private final int statusCode;
    private final HashMap<String, String> headers;
    private final byte[] result;
    private final Object error;
    private final int bizCode;

    Response(Builder builder) {
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.result = builder.result;
        this.error = builder.error;
        this.bizCode = builder.bizCode;
        this.tunnel = builder.tunnel;
        this.source = builder.source;
    }

    public int statusCode() {
        return statusCode;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public byte[] result() {
        return result;
    }

    public Object error() {
        return error;
    }

    public int bizCode() {
        return bizCode;
    }

    /**
     * True only with no error and a positive status: status 200 with a null error succeeds, while
     * status 0 or any error object fails whatever the bizCode.
     */
    public boolean isSuccess() {
        return error == null && statusCode > 0;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        /**
         * Defaults to 0, which isSuccess() counts as a failure until a positive code is set.
         */
        private int statusCode;
        private HashMap<String, String> headers = new HashMap<>();
        private byte[] result;
        private Object error;
        private int bizCode;
        private int tunnel;
        private int source;

        public Builder() {
        }

        Builder(Response response) {
            this.statusCode = response.statusCode;
            // The new builder holds the same header map and result array as the source response;
            // neither is copied.
            this.headers = response.headers;
            this.result = response.result;
            this.error = response.error;
            this.bizCode = response.bizCode;
            this.tunnel = response.tunnel;
            this.source = response.source;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder tunnel(int tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        public Builder source(int source) {
            this.source = source;
            return this;
        }

        /**
         * Sets the business code.
         */
        public Builder bizCode(int bizCode) {
            this.bizCode = bizCode;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
