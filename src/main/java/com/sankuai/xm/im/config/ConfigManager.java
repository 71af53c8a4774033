package com.sankuai.xm.im.config;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings the server sends to the SDK, by key prefix; listeners hear changes of their prefix.
 */
public class ConfigManager {
    private static final ConcurrentMap<String, CopyOnWriteArrayList<ConfigListener>> sListeners = new ConcurrentHashMap<>();

    /**
     * Hears a change of a setting.
     */
    public interface ConfigListener {
        default void onConfigChanged(String key, String value) {
        }
    }

    public static void registerListener(String keyPrefix, ConfigListener listener) {
        sListeners.putIfAbsent(keyPrefix, new CopyOnWriteArrayList<ConfigListener>());
        sListeners.get(keyPrefix).addIfAbsent(listener);
    }
}
