/*
 * Runs registered BaseResponseInterceptor hooks over JSON response bodies. A request qualifies
 * when its URL is null or starts with either fixed host prefix, or when EnvUtils reports a local
 * domain. For such requests the body is read into bytes and the response is rebuilt from them. If
 * the first bytes look like text and the content length is not 0, the body is parsed as a
 * JSONObject and passed to each hook in registration order. Other requests pass through untouched.
 */
package com.meituan.like.android.common.network.interceptor;

import androidx.annotation.NonNull;

import com.annimon.stream.Stream;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ObjectUtils;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.MediaType;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInterceptorGroup implements Interceptor {

    private static final String TAG = "ResponseInterceptorGroup";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int BUFFER_SIZE_1024 = 1024;

    private static final int INT_SIXTEEN = 16;

    private static final int BUFFER_SIZE_64 = 64;

    /**
     * LinkedHashSet keeps registration order and drops entries already present by equals, so each
     * hook runs once per response, in the order it was added.
     */
    private final Set<BaseResponseInterceptor> interceptorSet = new LinkedHashSet<>();

    @NonNull
    private byte[] convert(@NonNull InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE_1024];
            int len;

            while ((len = inputStream.read(buffer)) > -1) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.flush();

            return outputStream.toByteArray();
        }
    }

    /**
     * Looks at up to the first 64 bytes and decodes at most 16 code points. It returns false as
     * soon as one is a control character that is not whitespace, and true if all pass or the
     * prefix runs out. For example, a body starting with '{' passes, while one starting with byte
     * 0x00 fails. copyTo leaves the source buffer unread.
     */
    private boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < BUFFER_SIZE_64 ? buffer.size() : BUFFER_SIZE_64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < INT_SIXTEEN; i++) {
                if (prefix.exhausted()) {
                    return true;
                }

                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            LogUtil.reportLoganWithTag(TAG, "ResponseInterceptorGroup isPlainText()", e);
            return false;
        }
    }

    @NonNull
    private Charset parseCharset(@NonNull ResponseBody body) {
        MediaType mediaType = null;
        Charset charset = null;

        try {
            String mediaTypeStr = body.contentType();
            mediaType = MediaType.parse(mediaTypeStr);

            if (null != mediaType) {
                charset = mediaType.charset();
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "ResponseInterceptorGroup parseCharset() ", e);
        }

        return null != charset ? charset : UTF8;
    }
    @Override
    public final RawResponse intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // The null check comes first so startsWith is never called on a null URL. A local domain
        // makes every URL qualify.
        if (null == request.url() ||
                request.url().startsWith("https://service.example") ||
                request.url().startsWith("http://staging.example") ||
                EnvUtils.getInstance().isDomainLocal()) {
            RawResponse response = chain.proceed(request);

            ResponseBody body = response.body();

            Charset charset = parseCharset(body);

            byte[] bytes;

            // The original body's source is fully read and closed here, which is why the response
            // must be rebuilt from the bytes before it is returned.
            try (InputStream inputStream = body.source()) {
                bytes = convert(inputStream);
            }

            String content = new String(bytes, charset);

            // The length is taken from the original body. Any value other than 0, including a
            // negative one, still lets the hooks run.
            long length = body.contentLength();
            ResponseBody newResponseBody = body.newBuilder()
                    .source(new ByteArrayInputStream(bytes))
                    .build();
            response = new RawResponse.Builder(response).body(newResponseBody).build();

            try (Buffer buffer = new Buffer()) {
                // The buffer gets its own copy of the bytes, used only for the text check.
                try (ByteArrayInputStream is = new ByteArrayInputStream(bytes)) {
                    buffer.readFrom(is);
                }

                if (isPlainText(buffer)) {
                    // The JSONObject constructor throws JSONException for text that is not an
                    // object, such as a JSON array; the catch below logs it and the response is
                    // still returned. Unchecked exceptions thrown by hooks are not caught and
                    // leave intercept.
                    JSONObject json = new JSONObject(content);

                    if (0 != length) {
                        Stream.of(interceptorSet)
                                .filter(ObjectUtils::nonNull)
                                .forEach(interceptor -> interceptor.handleIntercept(chain, json));
                    }
                }
            } catch (JSONException e) {
                LogUtil.reportLoganWithTag(TAG, "ResponseInterceptorGroup exception", e);
            }

            // The rebuilt response is returned whether or not the body parsed or any hook ran.
            return response;
        } else {
            return chain.proceed(request);
        }
    }

    /**
     * Returns this so calls can be chained; a null hook is ignored and a repeated one is not added
     * twice.
     */
    public final ResponseInterceptorGroup addInterceptor(BaseResponseInterceptor interceptor) {
        if (null == interceptor) {
            return this;
        }

        interceptorSet.add(interceptor);
        return this;
    }
}
