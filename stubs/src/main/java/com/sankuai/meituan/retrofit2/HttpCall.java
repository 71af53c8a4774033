// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Sends one request through the interceptors and the call factory, then converts the body.
 */
final class HttpCall<T> implements Call<T> {
    private final Retrofit retrofit;
    private final Request request;
    private final Converter<ResponseBody, T> converter;
    private final boolean convert;
    private volatile boolean canceled;
    private volatile RawCall rawCall;
    private boolean executed;

    HttpCall(Retrofit retrofit, Request request, Converter<ResponseBody, T> converter, boolean convert) {
        this.retrofit = retrofit;
        this.request = request;
        this.converter = converter;
        this.convert = convert;
    }

    @Override
    public Request request() {
        return request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Response<T> execute() throws IOException {
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }
        if (canceled) {
            throw new IOException("Canceled");
        }
        RawResponse raw = new Chain(retrofit.interceptors(), 0).proceed(request);
        ResponseBody body = raw.body();
        int code = raw.code();
        if (code < 200 || code >= 300) {
            ResponseBody errorBody = null;
            if (body != null) {
                byte[] bytes = body.bytes();
                errorBody = ResponseBody.create(body.contentType(), bytes.length, new ByteArrayInputStream(bytes));
            }
            return new Response<>(raw, null, errorBody);
        }
        // Retrofit closes the raw body for 204 and 205 before answering with a null body; this
        // stub returns without closing it.
        if (code == 204 || code == 205 || body == null) {
            return new Response<>(raw, null, null);
        }
        T value = convert ? converter.convert(body) : (T) body;
        return new Response<>(raw, value, null);
    }

    /**
     * Sends on a background thread; the callback runs on the main thread, as on Android.
     */
    @Override
    public void enqueue(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each enqueue starts a new thread of its own, where Retrofit hands the call to OkHttp's
        // dispatcher pool.
        Thread thread = new Thread(() -> {
            Response<T> response;
            try {
                response = execute();
            } catch (Throwable t) {
                mainHandler.post(() -> callback.onFailure(HttpCall.this, t));
                return;
            }
            final Response<T> result = response;
            mainHandler.post(() -> callback.onResponse(HttpCall.this, result));
        }, "retrofit-call");
        thread.start();
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
        RawCall call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public Call<T> clone() {
        return new HttpCall<>(retrofit, request, converter, convert);
    }

    private final class Chain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private Request current;

        Chain(List<Interceptor> interceptors, int index) {
            this.interceptors = interceptors;
            this.index = index;
        }

        @Override
        public Request request() {
            return current != null ? current : request;
        }

        @Override
        public RawResponse proceed(Request next) throws IOException {
            current = next;
            if (index < interceptors.size()) {
                Chain chain = new Chain(interceptors, index + 1);
                chain.current = next;
                return interceptors.get(index).intercept(chain);
            }
            if (canceled) {
                throw new IOException("Canceled");
            }
            RawCall call = retrofit.callFactory().get(next);
            rawCall = call;
            return call.execute();
        }
    }
}
