package com.meituan.android.mmpaas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's mmpaas SDK: one named group of app parameters ("build", "user", "push", "service", ...).
 * Every name the code reads a group under (PaasConfig) is this one object. A missing key, or
 * a value stored as null, reads as the caller's default.
 */
public final class ParamGroup implements PaasConfig {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public ParamGroup put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return this;
    }

    public ParamGroup set(String key, Object value) {
        return put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }

    public int getInteger(String key, int defaultValue) {
        return get(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }
}
