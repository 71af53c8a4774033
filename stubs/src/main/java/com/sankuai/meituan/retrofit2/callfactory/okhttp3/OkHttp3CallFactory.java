// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okio.BufferedSink;

/**
 * Sends requests with an OkHttp client.
 */
public class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    protected OkHttp3CallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        return new OkHttp3CallFactory(client == null ? new OkHttpClient() : client);
    }

    @Override
    public RawCall get(Request request) {
        return new OkRawCall(client, request);
    }

    private static final class OkRawCall implements RawCall {
        private final OkHttpClient client;
        private final Request request;
        private volatile okhttp3.Call call;
        private volatile boolean canceled;

        OkRawCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            OkHttpClient useClient = client;
            if (request.timeout() > 0) {
                useClient = client.newBuilder()
                        .connectTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                        .writeTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                        .build();
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
            for (Header header : request.headers()) {
                builder.addHeader(header.name(), header.value());
            }
            final com.sankuai.meituan.retrofit2.RequestBody body = request.body();
            okhttp3.RequestBody okBody = null;
            if (body != null) {
                final MediaType type = body.contentType() == null ? null : MediaType.parse(body.contentType());
                okBody = new okhttp3.RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return type;
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return body.contentLength();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        OutputStream out = sink.outputStream();
                        body.writeTo(out);
                        out.flush();
                    }
                };
            } else if ("POST".equalsIgnoreCase(request.method()) || "PUT".equalsIgnoreCase(request.method())) {
                okBody = okhttp3.RequestBody.create(null, new byte[0]);
            }
            builder.method(request.method().toUpperCase(), okBody);
            call = useClient.newCall(builder.build());
            if (canceled) {
                call.cancel();
            }
            okhttp3.Response response = call.execute();
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            okhttp3.ResponseBody okResponseBody = response.body();
            ResponseBody responseBody = okResponseBody == null ? null : ResponseBody.create(
                    okResponseBody.contentType() == null ? null : okResponseBody.contentType().toString(),
                    okResponseBody.contentLength(), okResponseBody.byteStream());
            return new RawResponse.Builder()
                    .url(response.request().url().toString())
                    .code(response.code())
                    .reason(response.message())
                    .headers(headers)
                    .body(responseBody)
                    .build();
        }

        @Override
        public void cancel() {
            canceled = true;
            okhttp3.Call current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }
}
