/*
 * Builds an immutable service from Builder: a copied interceptor list, a mock flag and one OkHttp
 * client. exec wraps the request in a Chain at index 0. Each proceed gives the next interceptor a
 * Chain one index further, and past the last one it defers send into an Observable. send turns the
 * NV Request into an OkHttp call, and the response or failure back into an NV Response, reporting
 * the round trip to NetworkQualityMonitor.
 */
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.shark.monitor.NetworkQualityMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Okio;
import rx.Observable;

/**
 * The NV network service: runs a request through its RxInterceptors in order, then sends it over HTTP. Without the
 * Shark long connection every request takes the HTTP channel (tunnel 0, source 0).
 */
public class NVDefaultNetworkService {

    private final Context context;
    private final List<RxInterceptor> interceptors;
    private final boolean mockEnabled;
    private final OkHttpClient client;

    NVDefaultNetworkService(Builder builder) {
        this.context = builder.context;
        // The list is copied and then wrapped as unmodifiable, so later Builder calls cannot
        // change a built service.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.mockEnabled = builder.mockEnabled;
        // One client per service. Per-request timeouts derive from it through newBuilder, so they
        // share its connection pool.
        this.client = new OkHttpClient.Builder().build();
    }

    public boolean isMockEnabled() {
        return mockEnabled;
    }

    /**
     * Sends the request through the interceptors and then the network; the observable emits one response. A
     * network failure gives a response whose error is the exception.
     */
    public Observable<Response> exec(Request request) {
        // The first Chain holds the original request for request(). proceed passes it on, so
        // interceptor 0 runs with a Chain at index 1.
        return new Chain(0, request).proceed(request);
    }

    public Response execSync(Request request) {
        // Blocks until the chain emits. If an interceptor's observable completes without a
        // response, first() throws NoSuchElementException.
        return exec(request).toBlocking().first();
    }

    Response send(Request request) {
        long start = System.currentTimeMillis();
        try {
            RequestBody body = null;
            // A missing method defaults to GET, and the method is upper-cased before OkHttp checks
            // it.
            String method = request.method() == null ? "GET" : request.method().toUpperCase();
            String contentType = request.headers() == null ? null : request.headers().get("Content-Type");
            // The input stream is read fully into memory and closed even when reading fails. The
            // body takes its media type from the Content-Type header, if there is one.
            if (request.input() != null) {
                byte[] bytes;
                InputStream in = request.input();
                try {
                    bytes = Okio.buffer(Okio.source(in)).readByteArray();
                } finally {
                    in.close();
                }
                body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), bytes);
            } else if ("POST".equals(method) || "PUT".equals(method)) {
                body = RequestBody.create(null, new byte[0]);
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url()).method(method, body);
            if (request.headers() != null) {
                for (Map.Entry<String, String> entry : request.headers().entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        // header replaces any earlier value of the same name. Null keys and null
                        // values are skipped.
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            // A positive timeout becomes an OkHttp call timeout in milliseconds on a derived
            // client. Otherwise the shared client runs without a call timeout.
            OkHttpClient callClient = request.timeout() > 0
                    ? client.newBuilder().callTimeout(request.timeout(), TimeUnit.MILLISECONDS).build() : client;
            okhttp3.Response raw = callClient.newCall(builder.build()).execute();
            try {
                HashMap<String, String> headers = new HashMap<>();
                for (String name : raw.headers().names()) {
                    // raw.header returns the last value of a name, so a repeated response header
                    // keeps only one value.
                    headers.put(name, raw.header(name));
                }
                ResponseBody responseBody = raw.body();
                byte[] result = responseBody == null ? null : responseBody.bytes();
                // Measured from the start of send, including reading the request input and the
                // response body. It is recorded only when an HTTP response arrives.
                NetworkQualityMonitor.getInstance().onHttpRtt(System.currentTimeMillis() - start);
                return new Response.Builder().statusCode(raw.code()).headers(headers).result(result)
                        .tunnel(0).source(0).build();
            } finally {
                // Closed after the body bytes are read, which frees the connection in either case.
                raw.close();
            }
        } catch (IOException | RuntimeException e) {
            // An IOException or RuntimeException becomes a -170 response carrying the exception.
            // Other throwables are not caught here.
            return new Response.Builder().statusCode(-170).error(e).tunnel(0).source(0).build();
        }
    }

    private final class Chain implements RxInterceptor.Chain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Observable<Response> proceed(final Request next) {
            // When the index has passed the last interceptor, the request goes to the network.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new Chain(index + 1, next));
            }
            // fromCallable defers send until subscription, and it runs on the thread that
            // subscribes.
            return Observable.fromCallable(() -> send(next));
        }
    }

    public static class Builder {
        private final Context context;
        private final List<RxInterceptor> interceptors = new ArrayList<>();
        private boolean mockEnabled;

        public Builder(Context context) {
            // Keeps the application context; a null context stays null.
            this.context = context == null ? null : context.getApplicationContext();
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            // Null interceptors are ignored, so they never occupy a slot in the chain.
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        public Builder enableMock(boolean enable) {
            this.mockEnabled = enable;
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
