package com.meituan.android.mmpaas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's mmpaas SDK: a parameter of an Init or Builder method. MmpaasLauncher fills it from the
 * parameter store (propArea/propKey), from the app's adapter (appSupplyOnlyName), or from the Builder that targets it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface AutoWired {
    String id();

    boolean optional() default false;

    String propArea() default "";

    String propKey() default "";

    String appSupplyOnlyName() default "";
}
