package com.meituan.android.mrn.utils;

import java.lang.reflect.Field;

/**
 * Reads a field by name, declared in the object's class or any superclass.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
