// Stand-in for the Turbo JSON serializer (com.meituan.android.turbo): builds generic types to read JSON into.
package com.meituan.android.turbo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class TypeBuilder {

    private TypeBuilder() {
    }

    public static Type newParameterizedType(Class<?> rawType, Type... typeArguments) {
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }
}
