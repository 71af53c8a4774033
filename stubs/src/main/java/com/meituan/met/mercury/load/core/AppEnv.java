// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): the business SDK version registered per channel.
package com.meituan.met.mercury.load.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppEnv {
    private static final Map<String, String> BUSINESS_SDK_VERSIONS = new ConcurrentHashMap<>();

    public static String getBusinessSdkVersion(String channel) {
        return channel == null ? null : BUSINESS_SDK_VERSIONS.get(channel);
    }
}
