/*
 * Checks that OkHttp3Wrapper.addInterceptor puts exactly one OkHttp3Interceptor among the
 * builder's network interceptors. A real POST is then sent through the built client to a local
 * PassportSignInServer. The interceptor's static UP_BYTES and DOWN_BYTES counters must grow, and
 * the upload must grow by exactly the body length.
 */
package com.meituan.metrics.traffic.okhttp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.like.backend.PassportSignInServer;
import com.meituan.metrics.traffic.reflection.OkHttp3Wrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The traffic interceptor goes onto the builder TTSApiProvider hands over, and counts the bytes of a real request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttp3WrapperTest {

    @Test
    public void interceptorIsAddedAndRequestsPassThrough() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttp3Wrapper.addInterceptor(builder);
        assertEquals(1, builder.networkInterceptors().size());
        assertTrue(builder.networkInterceptors().get(0) instanceof OkHttp3Interceptor);

        // The counters are static and may already hold counts, so baselines are read first and
        // growth is asserted against them.
        long up = OkHttp3Interceptor.UP_BYTES.get();
        long down = OkHttp3Interceptor.DOWN_BYTES.get();
        PassportSignInServer server = new PassportSignInServer().start();
        try {
            Request request = new Request.Builder().url(server.url() + "/app/user/v1/auth/sendCode")
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"mobileEncrypt\":\"x\"}")).build();
            // try-with-resources closes the response and its body once read.
            try (Response response = builder.build().newCall(request).execute()) {
                assertEquals(200, response.code());
                assertTrue(response.body().string().contains("200"));
            }
            // Upload grows by the body alone: {"mobileEncrypt":"x"} is 21 ASCII characters, so 21
            // bytes over the baseline, with headers not counted.
            assertEquals(up + "{\"mobileEncrypt\":\"x\"}".length(), OkHttp3Interceptor.UP_BYTES.get());
            // The response size is not fixed here, so download is only required to grow.
            assertTrue(OkHttp3Interceptor.DOWN_BYTES.get() > down);
        } finally {
            // The server is shut down in finally, so a failed assert still frees it.
            server.shutdown();
        }
    }
}
