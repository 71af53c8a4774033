/*
 * Keeps header fields as string pairs in a map; putting an existing key replaces its value, and
 * get returns null for an unknown key.
 */
package com.sankuai.xm.base.proto.protobase;

import java.util.HashMap;
import java.util.Map;

/**
 * A body made of header fields.
 */
public class ProtoHeader extends ProtoPayload {
    private final Map<String, String> mFields = new HashMap<>();

    public void put(String key, String value) {
        mFields.put(key, value);
    }

    public String get(String key) {
        return mFields.get(key);
    }
}
