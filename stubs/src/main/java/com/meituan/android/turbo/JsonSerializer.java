// Stand-in for the Turbo JSON serializer (com.meituan.android.turbo): objects to JSON.
package com.meituan.android.turbo;

import com.meituan.android.turbo.exceptions.SerializeException;

public final class JsonSerializer {

    private JsonSerializer() {
    }

    public static String toJson(Object value) throws SerializeException {
        return TurboSerializer.toJson(value);
    }
}
