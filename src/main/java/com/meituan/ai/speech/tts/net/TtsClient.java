/*
 * Holds one shared Retrofit client for streaming speech requests, with a Gson converter.
 * getInstance builds it lazily using double-checked locking on a volatile field, and the first
 * call's baseUrl and call factory are kept for good. requestStream passes the caller's parameter
 * map and a start timestamp to TTSService and delivers the raw response body asynchronously.
 */
package com.meituan.ai.speech.tts.net;

import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.Callback;

import java.util.Map;

public class TtsClient {

    public static volatile TtsClient instance = null;

    /**
     * Host of the service, a setting: point it at the server to use before the first client is built.
     */
    public static String baseUrl = "https://tts.example/";

    public Retrofit retrofit;

    public TtsClient(com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(callFactory)
                .addConverterFactory(com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * A factory passed after the client already exists is ignored.
     */
    public static TtsClient getInstance(com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory) {
        if (instance == null) {
            synchronized (TtsClient.class) {
                if (instance == null) {
                    instance = new TtsClient(callFactory);
                }
            }
        }
        return instance;
    }

    /**
     * The parameter map is passed through unchanged, so the caller is responsible for all
     * synthesis fields. The result arrives as an unparsed ResponseBody for the caller to read.
     */
    public void requestStream(Map<String, String> params, Callback<ResponseBody> callback) {
        TTSService ttsService = retrofit.create(TTSService.class);
        long start = System.currentTimeMillis();
        ttsService.getStreamVoiceData(params, start).enqueue(callback);
    }
}
