package com.meituan.android.mmpaas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's mmpaas SDK: a static method that builds the value of the parameter targetParameter of the
 * Init or Builder method whose id is targetMethod.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Builder {
    String id();

    Class<?> targetType();

    String targetMethod();

    String targetParameter();
}
