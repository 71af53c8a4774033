/*
 * Discovers BusinessChannelHandler plugins through ServiceLoader and dispatches URLs to the
 * handler registered under a channel name. Loading is lazy and happens once, on the first
 * handleChannel call after ServiceLoader is initialized.
 */
package com.dianping.prenetwork.interceptors;

import android.text.TextUtils;

import com.dianping.prenetwork.PrefetchLogger;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessChannelRegistry {

    public static BusinessChannelRegistry instance = new BusinessChannelRegistry();

    public boolean loaded = false;

    public Map<String, BusinessChannelHandler> channelMap = null;

    /**
     * Reserved names that no plugin may register under.
     */
    public List<String> builtinChannels = Arrays.asList(new String[]{"KNB", "MC", "URL", "CUSTOM", "JS"});

    public BusinessChannelRegistry() {
        channelMap = new HashMap<>();
    }

    /**
     * Returns null when no handler matches, including before ServiceLoader is initialized, while
     * the map is still empty.
     */
    public String handleChannel(String channel, String url) {
        loadChannels();

        BusinessChannelHandler channelHandler = channelMap.get(channel);
        if (channelHandler != null) {
            return channelHandler.process(url);
        }

        return null;
    }

    /**
     * loaded is set only after a scan, so a call made before ServiceLoader is initialized returns
     * without marking loaded and a later call retries. Names that are empty, built-in or already
     * taken are logged and skipped, so the first handler for a name wins.
     */
    public final synchronized void loadChannels() {
        if (loaded) {
            return;
        }
        if (!ServiceLoader.isInitialized()) {
            return;
        }
        List<BusinessChannelHandler> handlers = ServiceLoader.createInstances(BusinessChannelHandler.class, null);
        if (handlers != null && !handlers.isEmpty()) {
            for (BusinessChannelHandler handler : handlers) {
                String channelName = handler.getBusinessChannel();
                if (TextUtils.isEmpty(channelName) || builtinChannels.contains(channelName) || channelMap.containsKey(channelName)) {
                    PrefetchLogger.logError(handler.getClass().getName() + " businessChannel() 不能为空,重名和内置关键字");
                    continue;
                }

                channelMap.put(handler.getBusinessChannel(), handler);
            }
        }
        loaded = true;
    }
}
