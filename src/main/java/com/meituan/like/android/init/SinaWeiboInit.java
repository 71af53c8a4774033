/*
 * Creates the Weibo API for the application, registers it with the app key, redirect URL and
 * scope, and publishes it through getWeiboApi, which returns null until execute has run.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/**
 * 微博分享 SDK 初始化，分享时通过 getWeiboApi 取用。
 */
public class SinaWeiboInit extends AuroraTask {

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://www.app.example";
    private static final String SCOPE = "";

    private static volatile IWBAPI weiboApi;

    /**
     * 初始化完成前为 null
     */
    public static IWBAPI getWeiboApi() {
        return weiboApi;
    }

    @Override
    public void execute(Application application) {
        IWBAPI api = WBAPIFactory.createWBAPI(application);
        api.registerApp(application, new AuthInfo(application, APP_KEY, REDIRECT_URL, SCOPE));
        // The field is assigned only after registerApp returns, and it is volatile, so another
        // thread sees either null or an already registered instance.
        weiboApi = api;
    }
}
