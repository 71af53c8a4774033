/*
 * Reflection helpers that load classes by name, create instances, read or pass on field values and
 * call methods. Most of them catch every failure, log it and return null or do nothing;
 * invokeMethod instead lets its exceptions reach the caller.
 */
package com.sankuai.xm.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * 加载一个类
     */
    public static Class<?> loadClass(final String name) {
        try {
            // Uses the class loader that loaded ReflectUtils, so only classes visible to that
            // loader are found.
            return ReflectUtils.class.getClassLoader().loadClass(name);
        } catch (Throwable e) {
            com.sankuai.xm.log.LogUtil.e(e);
            return null;
        }
    }

    public static <T> T newTypedInstance(Class<T> clazz, final String name) {
        try {
            // Null if the class cannot be loaded or built, or is not a T.
            return clazz.cast(newInstanceByName(name));
        } catch (Throwable e) {
            com.sankuai.xm.log.LogUtil.e(e);
            return null;
        }
    }

    /**
     * 通过类型消费某个类的值
     */
    public static <T> void consumeFieldsOfType(final Class<T> type, final Object target, final boolean clear,
            final CollectionUtils.Predicate<T> consumer) {
        if (target == null || type == null || consumer == null) {
            return;
        }
        try {
            // Only fields declared on the target's own class are seen, not inherited ones, and
            // only an exact type match counts, not a subtype.
            for (Field field : target.getClass().getDeclaredFields()) {
                if (field.getType().equals(type)) {
                    field.setAccessible(true);
                    T ft = type.cast(field.get(target));
                    consumer.test(ft);
                    // When clear is set, each field is set to null after the consumer has seen its
                    // value; a failure part way through stops the loop and leaves the earlier
                    // fields cleared.
                    if (clear && field.getType() != null) {
                        field.set(target, null);
                    }
                }
            }
        } catch (Throwable e) {
            com.sankuai.xm.log.LogUtil.e(e);
        }
    }

    /**
     * 获取一个类中的字段值
     */
    public static Object getFieldValue(String name, final Object target) {
        Object fieldObj = null;
        if (target == null || name == null) {
            return null;
        }
        try {
            // Looks only at fields declared on the target's own class; a missing field is logged
            // and gives null.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            fieldObj = field.get(target);
        } catch (Throwable e) {
            com.sankuai.xm.log.LogUtil.e(e);
        }
        return fieldObj;
    }

    /**
     * 调用方法
     */
    public static Object invokeMethod(final Object target, final Class<?> clazz, final String methodName, final Class[] type,
            final Object[] args) throws IllegalAccessException, NoSuchMethodException, IllegalArgumentException,
            InvocationTargetException {
        // getMethod finds only public methods, inherited ones included; target is ignored when the
        // method is static.
        Method method = clazz.getMethod(methodName, type);
        return method.invoke(target, args);
    }

    /**
     * 调用某个类的静态方法
     */
    public static Object invokeStatic(final String cls, final String methodName, final Class[] type, final Object[] args) {
        try {
            Class<?> clazz = Class.forName(cls);
            return invokeMethod(null, clazz, methodName, type, args);
        } catch (Throwable e) {
            com.sankuai.xm.log.LogUtil.e(e);
            return null;
        }
    }

    /**
     * 创建实例对象
     *
     * @param cls -- 构造函数无参数
     */
    public static <T> T instantiate(final Class<?> cls) {
        T instance = null;
        if (cls != null) {
            try {
                // Needs an accessible no-argument constructor; the cast is unchecked, so a wrong T
                // fails only where the caller uses the result.
                instance = (T)cls.newInstance();
            } catch (Exception e) {
                com.sankuai.xm.log.LogUtil.e(e);
            }
        }
        return instance;
    }

    /**
     * 初始化某个类
     */
    public static Object newInstanceByName(final String name) {
        return instantiate(loadClass(name));
    }
}
