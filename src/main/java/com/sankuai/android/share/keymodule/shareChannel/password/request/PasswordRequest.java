/*
 * Builds a password-share request. The constructor prepares a Retrofit client with a shared call
 * factory, a Gson converter and a fixed base address. requestPassword turns a share bean, title,
 * URL and optional user credentials into a parameter map for the password service. The returned
 * Call is not executed here, so the caller decides when and how to run it. A null context leaves
 * both fields unset.
 */
package com.sankuai.android.share.keymodule.shareChannel.password.request;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.util.PosterFeatureFlags;
import com.sankuai.android.share.keymodule.shareChannel.password.bean.PasswordBean;
import com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType;
import com.sankuai.android.share.util.CallFactoryProvider;
import com.sankuai.android.share.util.ShareUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.Map;

public class PasswordRequest {
    public Retrofit retrofit;
    public Context context;

    public PasswordRequest(Context context) {
        // A null context returns before the Retrofit client is built, so retrofit stays null for
        // that instance.
        if (context == null) {
            return;
        }

        this.context = context;

        retrofit = new Retrofit.Builder()
                .callFactory(CallFactoryProvider.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(getBaseUrl())
                .build();
    }

    public Call<PasswordBean> requestPassword(ShareBaseBean shareBaseBean, ShareChannelType shareChannelType,
            String title, String url, String userId, String token) {

        Map<String, Object> paramsMap = new HashMap<String, Object>();

        paramsMap.put("mtShareId", shareBaseBean.getMtShareId());
        paramsMap.put("title", title);
        paramsMap.put("image", shareBaseBean.getImageUrl());
        paramsMap.put("url", url);
        paramsMap.put("cid", ShareUtils.getCid(shareBaseBean));
        paramsMap.put("biz", 1);

        // userId and token are sent only when non-empty, so a request without them lacks both keys
        // rather than carrying empty values.
        if (!TextUtils.isEmpty(userId)) {
            paramsMap.put("userId", userId);
        }
        if (!TextUtils.isEmpty(token)) {
            paramsMap.put("token", token);
        }

        paramsMap.put("pwTemplateKey", shareBaseBean.getPwTemplateKey());
        paramsMap.put("pwTemplateIndex", shareBaseBean.getPwTemplateIndex());
        paramsMap.put("btn", shareBaseBean.getBtn());

        // redirectShareId is added only when the feature flag is on. It is computed with the
        // stored context, so the instance must have been built with a non-null one.
        if (PosterFeatureFlags.isRedirectShareIdEnabled()) {
            paramsMap.put("redirectShareId", ShareUtils.getShareId(context, shareChannelType, shareBaseBean));
        }

        // A service proxy is created on each call from the shared Retrofit instance, and the whole
        // map goes to getPassword as its parameters.
        return retrofit.create(PasswordRetrofitService.class).getPassword(paramsMap);
    }

    public static PasswordRequest create(Context context) {
        return new PasswordRequest(context);
    }

    public final String getBaseUrl() {
        return "https://share.example";
    }
}
