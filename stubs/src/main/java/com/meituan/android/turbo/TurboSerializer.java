// Stand-in for the Turbo JSON serializer (com.meituan.android.turbo): JSON to objects and back, through Gson.
package com.meituan.android.turbo;

import com.google.gson.Gson;
import com.meituan.android.turbo.exceptions.SerializeException;

import java.lang.reflect.Type;

public final class TurboSerializer {

    static final Gson GSON = new Gson();

    private TurboSerializer() {
    }

    public static Object fromJson(Type type, String json) throws SerializeException {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new SerializeException(e);
        }
    }

    public static String toJson(Object value) throws SerializeException {
        try {
            return GSON.toJson(value);
        } catch (RuntimeException e) {
            throw new SerializeException(e);
        }
    }
}
