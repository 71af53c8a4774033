// Stand-in for the security SDK's request signing (com.meituan.android.common.mtguard): signs each request with a SHA-256
// digest of its method, path with query, and body, in the "mtgsig" header.
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.content.Context;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * mtgsig = hex(sha256(method + "\n" + rawPath[?rawQuery] + "\n" + body)).
 */
public class MtRetrofitInterceptor implements Interceptor {
    public static final String HEADER_SIGN = "mtgsig";

    private final Context context;

    public MtRetrofitInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (request.body() != null) {
            request.body().writeTo(body);
        }
        URI uri = URI.create(request.url());
        String target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        String sign = sign(request.method(), target, body.toByteArray());
        return chain.proceed(request.newBuilder().addHeader(HEADER_SIGN, sign).build());
    }

    public static String sign(String method, String target, byte[] body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((method.toUpperCase() + "\n" + target + "\n").getBytes(StandardCharsets.UTF_8));
            digest.update(body);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
