/*
 * Keeps one lazily created Retrofit client, built with a base URL, a call factory chosen by key
 * and a Gson converter, and creates VideoPersonaRequest implementations from it.
 */
package com.sankuai.meituan.video.persona.network;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

public class PersonaApiClient {
    public static volatile PersonaApiClient instance;

    public static PersonaApiClient getInstance() {
        if (instance == null) {
            // The volatile field plus this second check under the lock stop racing threads from
            // each building a client.
            synchronized (PersonaApiClient.class) {
                if (instance == null) {
                    instance = new PersonaApiClient();
                }
            }
        }
        return instance;
    }

    public final Retrofit retrofit;

    public PersonaApiClient() {
        retrofit = new Retrofit.Builder().baseUrl("https://cs.example/")
                .callFactory("oknv").addConverterFactory(GsonConverterFactory.create()).build();
    }

    public VideoPersonaRequest getApi() {
        return retrofit.create(VideoPersonaRequest.class);
    }
}
