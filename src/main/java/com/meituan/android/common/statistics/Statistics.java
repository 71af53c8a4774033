package com.meituan.android.common.statistics;

import android.content.Context;

import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.singleton.ContextSingleton;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 灵犀埋点入口：按渠道取 Channel 写页面与模块事件。应用 Context 就绪（ContextSingleton）后视为已初始化。
 * 本构建不上报到埋点服务，事件记录在各 Channel 中。
 */
public final class Statistics {

    private static final String DEFAULT_CHANNEL = "default";

    private static final Map<String, Channel> CHANNELS = new ConcurrentHashMap<>();
    private static final Set<String> AUTO_PV_DISABLED = ConcurrentHashMap.newKeySet();
    private static final Set<String> AUTO_PD_DISABLED = ConcurrentHashMap.newKeySet();
    private static final Set<String> PAGE_IDENTIFY_DISABLED = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> PAGE_NAMES = new ConcurrentHashMap<>();
    private static volatile String defaultChannelName = DEFAULT_CHANNEL;

    private Statistics() {
    }

    public static boolean isInitialized() {
        return getContext() != null;
    }

    public static Context getContext() {
        return ContextSingleton.getInstance();
    }

    public static Channel getChannel() {
        return getChannel(defaultChannelName);
    }

    public static Channel getChannel(String channelName) {
        String name = channelName == null || channelName.isEmpty() ? defaultChannelName : channelName;
        return CHANNELS.computeIfAbsent(name, Channel::new);
    }

    /**
     * 设置默认渠道名，category 为业务分类（与渠道名相同时可忽略）
     */
    public static void setDefaultChannelName(String channelName, String category) {
        if (channelName != null && !channelName.isEmpty()) {
            defaultChannelName = channelName;
        }
    }

    public static void disableAutoPV(String pageInfoKey) {
        AUTO_PV_DISABLED.add(String.valueOf(pageInfoKey));
    }

    public static void disableAutoPD(String pageInfoKey) {
        AUTO_PD_DISABLED.add(String.valueOf(pageInfoKey));
    }

    public static void disableAutoPVPD(String pageInfoKey) {
        disableAutoPV(pageInfoKey);
        disableAutoPD(pageInfoKey);
    }

    public static void disablePageIdentify(String pageInfoKey) {
        PAGE_IDENTIFY_DISABLED.add(String.valueOf(pageInfoKey));
    }

    public static void resetPageName(String pageInfoKey, String pageName) {
        if (pageInfoKey != null && pageName != null) {
            PAGE_NAMES.put(pageInfoKey, pageName);
        }
    }
}
