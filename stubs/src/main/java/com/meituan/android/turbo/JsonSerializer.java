// Stand-in for the maker's Turbo JSON serializer (its plain JSON entry): as TurboSerializer.
package com.meituan.android.turbo;

import com.meituan.android.turbo.exceptions.SerializeException;

public class JsonSerializer {
    public static String toJson(Object value) throws SerializeException {
        return TurboSerializer.toJson(value);
    }
}
