package com.dianping.mainboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's MainBoard SDK: the host app's shared board of values (city, location,
 * user) by key. Nothing in this app puts values on it, so every key reads as absent.
 */
public final class MainBoard {

    private static final MainBoard INSTANCE = new MainBoard();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private MainBoard() {
    }

    public static MainBoard getInstance() {
        return INSTANCE;
    }

    public Object get(String key) {
        return key == null ? null : values.get(key);
    }
}
