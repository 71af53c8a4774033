// Stand-in for the maker's analytics SDK (LX) entry point: hands out channels that keep events in
// memory, and remembers which pages opted out of automatic page events.
package com.meituan.android.common.statistics;

import android.content.Context;

import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.singleton.ContextSingleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Statistics {
    private static final Map<String, Channel> CHANNELS = new HashMap<>();
    private static final Set<String> NO_AUTO_PAGE_EVENTS = new HashSet<>();
    private static final Map<String, String> PAGE_NAMES = new HashMap<>();
    private static String defaultChannelName = "default";

    public static boolean isInitialized() {
        return true;
    }

    public static Context getContext() {
        return ContextSingleton.getInstance();
    }

    public static synchronized Channel getChannel(String name) {
        Channel channel = CHANNELS.get(name);
        if (channel == null) {
            channel = new Channel(name);
            CHANNELS.put(name, channel);
        }
        return channel;
    }

    public static Channel getChannel() {
        return getChannel(defaultChannelName);
    }

    public static synchronized void setDefaultChannelName(String name, String fallback) {
        defaultChannelName = name != null ? name : fallback;
    }

    public static synchronized void disableAutoPV(String pageInfoKey) {
        NO_AUTO_PAGE_EVENTS.add("PV:" + pageInfoKey);
    }

    public static synchronized void disableAutoPD(String pageInfoKey) {
        NO_AUTO_PAGE_EVENTS.add("PD:" + pageInfoKey);
    }

    public static synchronized void disableAutoPVPD(String pageInfoKey) {
        disableAutoPV(pageInfoKey);
        disableAutoPD(pageInfoKey);
    }

    public static synchronized void disablePageIdentify(String pageInfoKey) {
        NO_AUTO_PAGE_EVENTS.add("ID:" + pageInfoKey);
    }

    public static synchronized void resetPageName(String pageInfoKey, String pageName) {
        PAGE_NAMES.put(pageInfoKey, pageName);
    }
}
