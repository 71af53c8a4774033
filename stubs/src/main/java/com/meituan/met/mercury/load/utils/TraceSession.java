// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): one traced operation and its fields.
package com.meituan.met.mercury.load.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TraceSession {
    public final String name;
    public final Map<String, Object> fields = new LinkedHashMap<>();

    public TraceSession(String name) {
        this.name = name;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }
}
