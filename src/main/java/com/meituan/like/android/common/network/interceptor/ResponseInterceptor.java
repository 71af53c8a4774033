/*
 * Logs each request's path, query and body, then proceeds. It reads the whole response body into a
 * string, logs it, and rebuilds the response around a new body holding that text. For URLs
 * starting with either of two fixed host prefixes, it parses the body as JSON. A non-200 status
 * throws ApiExceptionWithData, and 203 also posts a logout. Parse failures are only logged and the
 * response is returned.
 */
package com.meituan.like.android.common.network.interceptor;

import android.widget.Toast;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.UserCenter;
import com.meituan.passport.LoginState;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理错误信息中的code
 */
public class ResponseInterceptor implements Interceptor {
    public static final String KEY_STATUS = "status";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";
    public static final String KEY_TRACE = "traceId";
    /**
     * Status meaning the account was logged in on another device; ApiExceptionInterceptor checks
     * it too.
     */
    public static final int ERROR_CODE_LOG_OUT = 203;
    private static final String TAG = "ResponseInterceptor";

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String uri = request.url();
        String requestBody = "";
        String responseBody = "";
        // URI.create throws IllegalArgumentException for a malformed URL, and nothing in this
        // method catches it.
        final URI originUri = URI.create(uri);
        String path = originUri.getPath();
        String query = originUri.getQuery();
        RequestBody requestBody1 = request.body();
        if (requestBody1 != null) {
            // The request body is written into an okio Buffer and read back as UTF-8. Any failure
            // is reported and the body is logged as an empty string.
            try (Buffer buffer = new Buffer()) {
                OutputStream outputStream = buffer.outputStream();
                request.body().writeTo(outputStream);
                requestBody = buffer.readUtf8();
            } catch (Exception e) {
                LogUtil.reportRaptor(e.getClass(), TAG, "获取请求Body error: " + e);
            }
        }
        LogUtil.reportLoganWithTag(TAG, String.format("Request: path => %s, query => %s, requestBody => %s",
                path, query, requestBody));

        RawResponse response = chain.proceed(request);
        // string() consumes the body stream, so the response is rebuilt below with a body made
        // from the same text. A null body throws inside this try, is reported, and leaves
        // responseBody as "".
        try (ResponseBody body0 = response.body()) {
            responseBody = body0.string();
            LogUtil.reportLoganWithTag(TAG, String.format("Response: path => %s, responseBody => %s",
                    path, responseBody));
            ResponseBody.Builder body1 = body0.newBuilder();
            try (Buffer buffer = new Buffer()) {
                ResponseBody body2 = body1.source(buffer.writeUtf8(responseBody).inputStream()).build();
                response = new RawResponse.Builder(response)
                        .body(body2)
                        .build();
            }
        } catch (Exception e) {
            LogUtil.reportRaptor(e.getClass(), TAG, "获取响应Body error: " + e);
        }
        // JSON checks run only for the two fixed host prefixes; any other URL returns the rebuilt
        // response untouched.
        if (uri.startsWith("https://service.example") || uri.startsWith("http://staging.example")) {
            try {
                // An empty or non-JSON body, such as the "" left by a failed read above, throws
                // JSONException and is only logged below.
                JSONObject jsonObject = new JSONObject(responseBody);
                int status = jsonObject.getInt(ResponseInterceptor.KEY_STATUS);
                String message = jsonObject.getString(ResponseInterceptor.KEY_MESSAGE);

                if (ApiException.isApiExceptionWithData(status)) {
                    // 已在另一设备登录，退出登录
                    if (status == ResponseInterceptor.ERROR_CODE_LOG_OUT) {
                        UIHandlerUtils.getMainHandler().post(() -> {
                            if (LoginState.isLoggedIn()) {
                                UserCenter.getInstance(MainApplication.getContext()).positiveLogout();
                                Toast.makeText(MainApplication.getContext(), "您已在另一设备登录", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // The exception is unchecked, so the JSONException catch does not stop it; it
                    // leaves intercept and the caller gets it instead of the response.
                    throw new ApiExceptionWithData(message, jsonObject);
                }
            } catch (JSONException e) {
                // Invalid JSON or missing status/message keys end here, and the response is still
                // returned.
                LogUtil.reportLoganWithTag(TAG, "ResponseInterceptor convert response error: ", e);
            }
        }
        return response;
    }
}
