/*
 * Holds one shared Retrofit client for token requests, with a Gson converter. getInstance builds
 * it lazily using double-checked locking on a volatile field. Both baseUrl and the call factory
 * are fixed when it is first built. requestToken sends a client-credentials parameter map carrying
 * the app key and secret, plus the request start time, and delivers the result asynchronously to
 * the caller's callback.
 */
package com.meituan.ai.speech.tts.net;

import com.meituan.ai.speech.base.net.data.BaseResult;
import com.meituan.ai.speech.tts.net.data.AuthResult;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.Callback;

import java.util.HashMap;

public class AuthClient {

    /**
     * volatile makes sure a thread that sees a non-null value outside the lock also sees a fully
     * built client.
     */
    public static volatile AuthClient instance = null;

    /**
     * Host of the service, a setting: point it at the server to use before the first client is built.
     */
    public static String baseUrl = "https://auth-ai.example/";

    public Retrofit retrofit;

    public AuthClient(com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(callFactory)
                .addConverterFactory(com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * Only the first call's factory is used. Later calls return the existing client and ignore
     * their argument.
     */
    public static AuthClient getInstance(com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory) {
        if (instance == null) {
            synchronized (AuthClient.class) {
                if (instance == null) {
                    instance = new AuthClient(callFactory);
                }
            }
        }
        return instance;
    }

    public void requestToken(String appKey, String secretKey, Callback<BaseResult<AuthResult>> callback) {
        // A new service proxy is created on every request. The parameters and start time are
        // passed to AuthService.getToken.
        AuthService authService = retrofit.create(AuthService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", appKey);
        params.put("client_secret", secretKey);

        long start = System.currentTimeMillis();
        // enqueue returns at once, and the callback later receives either the parsed BaseResult or
        // the failure.
        authService.getToken(params, start).enqueue(callback);
    }

}
