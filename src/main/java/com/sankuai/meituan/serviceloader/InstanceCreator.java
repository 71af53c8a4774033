package com.sankuai.meituan.serviceloader;

import java.lang.reflect.Constructor;

/**
 * Creates a registered implementation by class name: through its no-argument constructor, or through the public
 * constructor that takes the given arguments. Returns null when the class is absent or cannot be created.
 */
public final class InstanceCreator {

    private InstanceCreator() {
    }

    public static Object create(ClassLoader classLoader, String className, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            if (args == null || args.length == 0) {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
            for (Constructor<?> constructor : clazz.getConstructors()) {
                if (matches(constructor.getParameterTypes(), args)) {
                    return constructor.newInstance(args);
                }
            }
        } catch (Throwable ignored) {
            // An absent or failing class gives null; the registry reports it.
        }
        return null;
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
            if (args[i] == null && types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
