/*
 * Converts a JSONObject into nested HashMaps and ArrayLists by walking its keys and converting
 * each value recursively through convert.
 */
package com.meituan.android.mrn.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON to plain Java maps and lists.
 */
public final class JsonConvertUtils {

    private JsonConvertUtils() {
    }

    /**
     * Null for a null object; nested objects and arrays become maps and lists.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        // A HashMap, so the JSON key order is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(object.opt(key)));
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Array order is kept: [1, {"a":2}] becomes a list holding 1 and a map with a=2.
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
