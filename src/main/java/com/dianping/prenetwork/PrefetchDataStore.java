package com.dianping.prenetwork;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data that prefetch models share: the variables of the model being resolved (VAR) and the
 * data each model provides, by its provide name.
 */
public class PrefetchDataStore {

    private final Map<String, JSONObject> data = new ConcurrentHashMap<>();

    public void put(String key, JSONObject value) {
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    public JSONObject get(String key) {
        return key == null ? null : data.get(key);
    }

    /**
     * The value at a dot path whose first part names the entry, e.g. "VAR.cityId" or
     * "shop.info.id"; null when any part is missing.
     */
    public String getValue(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] parts = path.split("\\.");
        Object current = get(parts[0]);
        for (int i = 1; i < parts.length && current != null; i++) {
            current = current instanceof JSONObject ? ((JSONObject) current).opt(parts[i]) : null;
        }
        return current == null || current == JSONObject.NULL ? null : current.toString();
    }
}
