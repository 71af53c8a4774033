/*
 * Keeps two HashMaps in step so lookups work from key to value and from value to key.
 */
package com.meituan.msi.api.authorize;

import java.util.HashMap;
import java.util.Map;

/**
 * 双向映射 Map，支持任一方向查询。
 */
public class BidirectionalMap {

    public final Map<String, String> forwardMap = new HashMap<>();
    public final Map<String, String> reverseMap = new HashMap<>();

    public void put(String key, String value) {
        // Replacing a key removes its old value from reverseMap. If two keys share a value, getKey
        // returns only the newest key.
        if (forwardMap.containsKey(key)) {
            String oldValue = forwardMap.get(key);
            reverseMap.remove(oldValue); // 避免旧映射残留
        }
        forwardMap.put(key, value);
        reverseMap.put(value, key);
    }

    /** 根据值查找键 */
    public String getKey(String value) {
        return reverseMap.get(value);
    }

    /** 根据键查找值（等同于 forwardMap.get） */
    public String getValue(String key) {
        return forwardMap.get(key);
    }
}
