/*
 * Logs each request and response that passes through the network chain, and tags successful
 * responses with a business code read from their JSON body. intercept first runs handleRequest,
 * which may copy the request body into memory and rebuild the request. It then forwards the
 * request and maps each response through handleResponse. handleResponse reads the body through
 * getResponseBizCode, which uses isGzip, decodeGzip and getCharset. It also counts responses that
 * did not arrive over the long-connection channel, in a static counter shared by every instance.
 */
package com.meituan.like.android.common.network.interceptor;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.like.android.common.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import okio.Buffer;

import org.json.JSONObject;

import rx.Observable;

public class ResponseRxInterceptor implements RxInterceptor {
    private static final String TAG = "ResponseRxInterceptor";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String CONTENT_ENCODING_GZIP = "gzip";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_CHARSET = "charset=";
    /**
     * Added to every business code, so a JSON status of 0 becomes 10000, and the two error codes
     * below become 9999 and 9998.
     */
    private static final int BIZ_CODE_PREFIX = 10000;
    private static final int ERROR_CODE_HTTP_RESPONSE_NULL = -1;
    private static final int ERROR_CODE_HTTP_DECODE_ERROR = -2;
    private static final int SHARK_DOWNGRADE_REPORT_THRESHOLD = 50;
    /**
     * Shared across all instances and threads; read and written only under the class lock in
     * reportRaptor.
     */
    private static int sharkDowngradeCount = 0;

    private boolean contentTypeIsTextOrJson(Request request) {
        String contentType = request.headers() == null ? null : request.headers().get(CONTENT_TYPE);
        // A missing or empty Content-Type counts as text, so such request bodies are still read
        // and logged.
        if (TextUtils.isEmpty(contentType)) {
            return true;
        }
        return (contentType.contains("application/json") || contentType.contains("text/plain"));
    }

    private byte[] decodeGzip(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return data;
        }

        // Inflates in 1 KB chunks; try-with-resources closes both streams even when the data is
        // not valid gzip and the IOException goes to the caller.
        try (InputStream is = new GZIPInputStream(new ByteArrayInputStream(data));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        }
    }

    private String getCharset(Response response) {
        // Falls back to UTF-8. For "application/json; charset=GBK; q=1" the lowercased text after
        // the marker is "gbk; q=1", and the cut at the first ';' leaves "gbk".
        String contentType = response.headers().get(CONTENT_TYPE);

        String charset = "UTF-8";
        if (TextUtils.isEmpty(contentType)) {
            return charset;
        }
        int beginIndex = -1;
        String contentTypeLC = contentType.toLowerCase();
        beginIndex = contentTypeLC.indexOf((CONTENT_TYPE_CHARSET));
        if (beginIndex > 0) {
            beginIndex += CONTENT_TYPE_CHARSET.length();
            charset = contentTypeLC.substring(beginIndex);
        }
        beginIndex = charset.indexOf(";");
        if (beginIndex > 0) {
            charset = charset.substring(0, beginIndex);
        }
        return charset;
    }

    private int getResponseBizCode(String path, Response response) {
        int bizCode;
        try {
            byte[] result = response.result();
            if (result == null || result.length == 0) {
                // An empty body yields -1, so the final bizCode is 9999.
                return ERROR_CODE_HTTP_RESPONSE_NULL;
            }
            byte[] decodedData = isGzip(response) ? decodeGzip(response.result()) : result;
            String charset = getCharset(response);
            // An unknown charset name, a gzip failure, malformed JSON, or a "status" that is
            // missing or cannot be read as an int all end in the catch and yield -2.
            String rawData = new String(decodedData, charset);
            JSONObject jsonObject = new JSONObject(rawData);
            bizCode = jsonObject.getInt("status");
            // Logged only on success, with the full decoded body.
            LogUtil.reportLoganWithTag(TAG, String.format("Response success: url => %s, rawData => %s", path, rawData));
        } catch (Exception e) {
            bizCode = ERROR_CODE_HTTP_DECODE_ERROR;
        }
        return bizCode;
    }

    private Request handleRequest(Request request) {
        // URI.create runs outside the try, so a url it cannot parse throws to the caller.
        URI uri = URI.create(request.url());
        String path = uri.getPath();
        String query = uri.getQuery();
        String body = null;
        try {
            if (request.input() != null && contentTypeIsTextOrJson(request)) {
                byte[] bytes = null;
                try (Buffer buffer = new Buffer()) {
                    // Reading drains the original input stream, so the request is rebuilt below
                    // with a fresh stream over the same bytes; without that the body would be sent
                    // empty.
                    buffer.readFrom(request.input());
                    bytes = buffer.readByteArray();
                }
                // Uses the platform default charset; the string is used only for the log line.
                body = new String(bytes);
                request = request.newBuilder().input(new ByteArrayInputStream(bytes)).build();
            }
        } catch (Exception e) {
            // On failure the request is returned as it is, and body stays null in the log.
            String message = e.getLocalizedMessage();
            LogUtil.reportRaptor(ResponseRxInterceptor.class, TAG, "handleRequest error: " + message);
        }
        LogUtil.reportLoganWithTag(TAG, String.format("Request: path => %s, query => %s, requestBody => %s", path, query, body));
        return request;
    }

    private Response handleResponse(String path, Response response) {
        // Unsuccessful or non-2xx responses pass through unchanged, with no bizCode set.
        if (!(response.isSuccess() && response.statusCode() >= 200 && response.statusCode() < 300)) {
            LogUtil.reportLoganWithTag(TAG, String.format("Response error: statusCode => %s, path => %s", response.statusCode(), path));
            return response;
        }
        // tunnel 为 2 但 source 不为 1 时视为 Shark 长连降级, 需要上报
        if (response.tunnel == 2 && response.source != 1) {
            reportRaptor(path, response.tunnel, response.source);
        }

        // For example, status 0 gives 10000, status 1 gives 10001, and a body that cannot be
        // decoded gives 9998.
        int bizCode = getResponseBizCode(path, response) + BIZ_CODE_PREFIX;
        return response.newBuilder().bizCode(bizCode).build();
    }

    private boolean isGzip(Response response) {
        String contentEncoding = response.headers().get(CONTENT_ENCODING);
        if (TextUtils.isEmpty(contentEncoding)) {
            return false;
        }
        return CONTENT_ENCODING_GZIP.equalsIgnoreCase(contentEncoding);
    }

    private void reportRaptor(String path, int tunnel, int source) {
        synchronized (ResponseRxInterceptor.class) {
            // The first 50 downgrades are each logged. The 51st raises the counter to 51 and sends
            // one Raptor report. After that neither branch matches, and nothing more is reported
            // in this process.
            if (sharkDowngradeCount < SHARK_DOWNGRADE_REPORT_THRESHOLD) {
                sharkDowngradeCount++;
                LogUtil.reportLoganWithTag(TAG, "网络请求未走Shark长连通道, path = " + path
                        + ", tunnel = " + tunnel + ", source = " + source);
            } else if (sharkDowngradeCount == SHARK_DOWNGRADE_REPORT_THRESHOLD) {
                sharkDowngradeCount++;
                LogUtil.reportRaptor(ResponseRxInterceptor.class, TAG, "网络请求从Shark长连通道降级超过" + SHARK_DOWNGRADE_REPORT_THRESHOLD + "次");
            }
        }
    }

    @Override
    public Observable<Response> intercept(RxInterceptor.Chain chain) {
        // The path comes from the possibly rebuilt request's url and is captured by the map
        // lambda, so each response is logged against its own request.
        Request request = handleRequest(chain.request());
        URI uri = URI.create(request.url());
        String path = uri.getPath();
        return chain.proceed(request).map(response -> handleResponse(path, response));
    }
}
