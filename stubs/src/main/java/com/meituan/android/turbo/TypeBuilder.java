// Stand-in for the maker's Turbo type helper: a generic type such as List<Bean>, built by Gson.
package com.meituan.android.turbo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TypeBuilder {
    public static Type newParameterizedType(Type rawType, Type... typeArguments) {
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }
}
