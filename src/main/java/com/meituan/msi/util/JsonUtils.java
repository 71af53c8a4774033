/*
 * Serializes any object to JSON with one shared Gson, passing strings through unchanged.
 */
package com.meituan.msi.util;

import com.google.gson.Gson;

public class JsonUtils {
    public static final Gson GSON = new Gson();

    public static String toJson(Object data) {
        return data instanceof String ? (String) data : GSON.toJson(data);
    }
}
