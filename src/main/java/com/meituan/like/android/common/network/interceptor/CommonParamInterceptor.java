/*
 * Adds shared query parameters and headers to each outgoing request, then sends the rebuilt
 * request down the chain. The query gets platform, two version keys, uuid, and userId unless the
 * URL already has one. Headers carry token, userId, uuid, device brand and model, and channel.
 * Environment checks can add a swimlane header and a gray header from stored settings.
 */
package com.meituan.like.android.common.network.interceptor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.annimon.stream.Stream;
import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.like.android.BuildConfig;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.ObjectUtils;
import com.meituan.like.android.common.utils.StringUtil;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CommonParamInterceptor implements Interceptor {
    public static final String IM_SWIM_LANE_KEY = "im_swim_lane";
    public static final String ENV_GRAY_KEY = "env_gray_key";
    public static final String GRAY_KEY = "setName";
    private static final String TOKEN_KEY = "token";
    private static final String PLATFORM_KEY = "platform";
    private static final String SWIMLANE_KEY = "swimlane";
    private static final String APP_VERSION_KEY = "appVersion";
    private static final String APP_VERSION_NAME_KEY = "version_name";
    private static final String UUID_KEY = "uuid";
    private static final String USER_ID = "userId";
    private static final String PLATFORM_ANDROID = "android";
    private static final String CHANNEL = "channel";
    private static final String DEVICE_BRAND = "deviceBrand";  // 设备品牌
    private static final String DEVICE_MODEL = "deviceModel";  // 设备型号
    private final Context context;

    public CommonParamInterceptor(Context context) {
        this.context = context;
    }

    private String appendParamsToUrl(String url, Map<String, String> params) {
        if (params != null && !params.isEmpty() && !TextUtils.isEmpty(url)) {
            StringBuilder buffer = new StringBuilder(url);
            Stream.of(params)
                    .filter(ObjectUtils::nonNull)
                    .filter(entry -> !TextUtils.isEmpty(entry.getKey())).indexed().forEach(indexedEntry -> {
                        int index = indexedEntry.getFirst();
                        Map.Entry<String, String> entity = indexedEntry.getSecond();
                        // "?" anywhere in the URL counts as an existing query, so the first
                        // parameter is joined with '&'.
                        if (index == 0 && url.contains("?")) {
                            buffer.append("&");
                        } else if (index == 0 && !url.contains("?")) {
                            buffer.append("?");
                        } else {
                            buffer.append("&");
                        }

                        buffer.append(entity.getKey());
                        buffer.append("=");
                        buffer.append(entity.getValue());
                    });
            return buffer.toString();
        }
        return url;
    }

    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url();
        Request.Builder builder = request.newBuilder();
        Map<String, String> commonParams = new HashMap<>();
        String uuid = CommonUtil.getUUID(context);
        // The same string is sent both as the query value and as the userId header.
        String userId = String.valueOf(UserCenter.getInstance(context).getUserId());

        commonParams.put(PLATFORM_KEY, PLATFORM_ANDROID);
        commonParams.put(APP_VERSION_KEY, "1.17.0");
        commonParams.put(APP_VERSION_NAME_KEY, "1.17.0");
        commonParams.put(UUID_KEY, uuid);
      // Skips the query parameter when the URL already carries userId, so it is not duplicated;
      // the userId header below is still added.
      if (!StringUtil.containsQueryParam(url, USER_ID)) {
          commonParams.put(USER_ID, userId);
      }
        // The rebuilt URL is applied only at proceed time, through builder.url(url).
        url = appendParamsToUrl(url, commonParams);

        // Sends an empty token when no user is logged in (getUser() returns null).
        builder.addHeader(TOKEN_KEY, UserCenter.getInstance(context).getUser() != null ? UserCenter.getInstance(context).getUser().token : "")
        .addHeader(USER_ID, userId)
        .addHeader(UUID_KEY, uuid)
        .addHeader(DEVICE_BRAND, Build.BRAND == null ? "" : Build.BRAND)
        .addHeader(DEVICE_MODEL, Build.MODEL == null ? "" : Build.MODEL)
        .addHeader(CHANNEL, MmpaasParams.INSTANCE.group("build").get(CHANNEL, "meituan"));
        // The swimlane header is added only for an offline domain, and only when the stored value
        // is non-empty.
        if (EnvUtils.getInstance().isDomainOffline()) {
            String swimLane = CIPStorageUtil.getInstance().getString(IM_SWIM_LANE_KEY, "");
            if (!TextUtils.isEmpty(swimLane)) {
                builder.addHeader(SWIMLANE_KEY, swimLane);
            }
        }
        // The gray header needs both conditions: an offline environment or a RELEASE_GRAY build,
        // and the stored ENV_GRAY_KEY set to true (default false).
        if ((EnvUtils.isOffline() || BuildConfig.RELEASE_GRAY) && CIPStorageUtil.getInstance().getBoolean(ENV_GRAY_KEY, false)) {
            builder.addHeader(GRAY_KEY, "gray");
            if (BuildConfig.RELEASE_GRAY) {
                Log.e("WowDebug", "CommonParamInterceptor BuildConfig.RELEASE_GRAY=true");
            }
        }
        // Setting url(url) on the builder replaces the original URL with the one carrying the
        // appended parameters.
        return chain.proceed(builder.url(url).build());
    }
}
