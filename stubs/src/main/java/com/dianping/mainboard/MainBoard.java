// Stand-in for the host's MainBoard (com.dianping.mainboard): the board where the host app publishes shared values
// (location, city) for its containers. This app publishes none, so every key reads null.
package com.dianping.mainboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
