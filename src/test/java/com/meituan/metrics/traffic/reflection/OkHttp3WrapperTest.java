package com.meituan.metrics.traffic.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.like.backend.PassportSignInServer;
import com.meituan.metrics.traffic.okhttp3.OkHttp3Interceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The traffic interceptor goes onto the builder TTSApiProvider hands over, and real requests pass through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttp3WrapperTest {

    @Test
    public void interceptorIsAddedAndRequestsPassThrough() throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttp3Wrapper.addInterceptor(builder);
        assertEquals(1, builder.networkInterceptors().size());
        assertTrue(builder.networkInterceptors().get(0) instanceof OkHttp3Interceptor);

        PassportSignInServer server = new PassportSignInServer().start();
        try {
            Request request = new Request.Builder().url(server.url() + "/app/user/v1/auth/sendCode")
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"mobileEncrypt\":\"x\"}")).build();
            try (Response response = builder.build().newCall(request).execute()) {
                assertEquals(200, response.code());
                assertTrue(response.body().string().contains("200"));
            }
        } finally {
            server.shutdown();
        }
    }
}
