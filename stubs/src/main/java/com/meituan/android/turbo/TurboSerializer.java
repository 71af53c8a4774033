// Stand-in for the maker's Turbo JSON serializer: converts with Gson.
package com.meituan.android.turbo;

import com.google.gson.Gson;
import com.meituan.android.turbo.exceptions.SerializeException;

import java.lang.reflect.Type;

public class TurboSerializer {
    static final Gson GSON = new Gson();

    public static String toJson(Object value) throws SerializeException {
        try {
            return GSON.toJson(value);
        } catch (RuntimeException e) {
            throw new SerializeException(e);
        }
    }

    public static Object fromJson(Type type, String json) throws SerializeException {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new SerializeException(e);
        }
    }
}
