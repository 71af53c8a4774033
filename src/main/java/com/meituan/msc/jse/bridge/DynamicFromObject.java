/*
 * Wraps a plain Java value and answers Dynamic queries by the value's runtime class. The as*
 * accessors cast directly, so they throw ClassCastException, or NullPointerException on null, when
 * the type does not match.
 */
package com.meituan.msc.jse.bridge;

import java.util.List;
import java.util.Map;

/**
 * A Dynamic over a plain Java value (null, Boolean, Number, String, Map or List).
 */
public class DynamicFromObject implements Dynamic {
    public final Object value;

    public DynamicFromObject(Object value) {
        this.value = value;
    }

    @Override
    public ReadableType getType() {
        // A value of a class outside the six checked, such as Character, also reports Null, while
        // isNull returns false.
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof Map) {
            return ReadableType.Map;
        } else if (value instanceof List) {
            return ReadableType.Array;
        }
        return ReadableType.Null;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public boolean asBoolean() {
        return (Boolean) value;
    }

    @Override
    public double asDouble() {
        return ((Number) value).doubleValue();
    }

    @Override
    public int asInt() {
        // Number.intValue truncates toward zero, so 2.9 gives 2.
        return ((Number) value).intValue();
    }

    @Override
    public String asString() {
        return (String) value;
    }
}
