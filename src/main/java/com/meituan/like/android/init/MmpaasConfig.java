/*
 * Writes the service, knb and voice groups into the shared MmpaasParams that AsrInit,
 * FuseTTSInitTask and MainInitAdapter read. If it has not run before them, those readers get their
 * fallback of an empty string or 0.
 */
package com.meituan.like.android.init;

import com.meituan.android.mmpaas.MmpaasParams;

/**
 * talmetia 默认参数：MainApplication 填好 build/user/push 分组后调用，补齐各 SDK 读取的服务与容器配置。
 */
public class MmpaasConfig {

    public static void setupDefaultConfigs() {
        MmpaasParams params = MmpaasParams.INSTANCE;
        params.group("service")
                .put("catAppId", 543)
                .put("wxAppId", "YOUR_WX_APP_ID")
                .put("appId", "YOUR_MSC_APP_ID");
        // H5 容器的路由：wow://www.meituan.com/web?url=...
        params.group("knb")
                .put("openURL", "wow://www.meituan.com/web")
                .put("urlParameterKey", "url");
        params.group("voice")
                .put("appKey", "YOUR_APP_KEY")
                .put("secretKey", "YOUR_SECRET_KEY");
    }
}
