/*
 * Request value assembled through Builder, which collects the URL, the method (GET unless set),
 * headers, body stream and timeout. build() hands the builder to the package-private constructor,
 * which takes each field as it stands. newBuilder() starts a fresh builder from an existing
 * request with its own copy of the headers, so a changed copy can be made from it.
 */
package com.dianping.nvnetwork;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A request of the NV network service: method, URL, headers and an optional body stream.
 */
public class Request {

    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final int timeout;

    /**
     * Headers is the builder's own map object, not a copy, so this request and the builder that
     * built it share one map.
     */
    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.input = builder.input;
        this.timeout = builder.timeout;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this request's headers.
     */
    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    public int timeout() {
        return timeout;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "Request{" + method + " " + url + "}";
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private HashMap<String, String> headers = new HashMap<>();
        private InputStream input;
        private int timeout;

        public Builder() {
        }

        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            // Copies the map so edits through the new builder leave the source request's headers
            // untouched; a null map becomes an empty one.
            this.headers = request.headers == null ? new HashMap<String, String>() : new HashMap<>(request.headers);
            this.input = request.input;
            this.timeout = request.timeout;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            // A null map is replaced by an empty one so addHeaders can always put into it; a
            // non-null map is kept as is, not copied.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
            return this;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
