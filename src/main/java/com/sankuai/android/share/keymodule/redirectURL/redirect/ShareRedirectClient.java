/*
 * Builds one shared Retrofit client, with Gson conversion and a call factory from
 * CallFactoryProvider, and uses it to request a share redirect by sending the share id, target URL
 * and channel as one parameter map.
 */
package com.sankuai.android.share.keymodule.redirectURL.redirect;

import com.sankuai.android.share.util.CallFactoryProvider;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.Map;

public class ShareRedirectClient {

    public static volatile ShareRedirectClient instance;

    public Retrofit retrofit;

    public ShareRedirectClient() {
        retrofit = new Retrofit.Builder()
                .callFactory(CallFactoryProvider.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://w.meituan.com")
                .build();
    }

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the instance is
     * published, and the second null check inside the lock stops two racing threads from each
     * building a client.
     */
    public static ShareRedirectClient getInstance() {
        if (instance == null) {
            synchronized (ShareRedirectClient.class) {
                if (instance == null) {
                    instance = new ShareRedirectClient();
                }
            }
        }
        return instance;
    }

    public Call<ShareRedirectBean> requestShareRedirect(String mtShareId, String url, String channel) {
        Map<String, Object> map = new HashMap<>();
        map.put("mtShareId", mtShareId);
        map.put("url", url);
        map.put("channel", channel);
        // A new service proxy is created from the shared Retrofit on every request; the returned
        // Call is not yet executed.
        return retrofit.create(ShareRedirectRetrofitService.class).getShareRedirectUrl(map);
    }
}
