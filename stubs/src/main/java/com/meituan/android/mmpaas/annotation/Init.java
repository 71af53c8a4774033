package com.meituan.android.mmpaas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's mmpaas SDK: marks a static method that MmpaasLauncher runs at its stage (runStage,
 * "appCreate" when not set), after the inits named in dependsInitIds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Init {
    String id();

    String[] dependsInitIds() default {};

    String runStage() default "appCreate";

    boolean runOnUI() default false;

    boolean mustFinishOnStage() default true;

    boolean supportMultipleProcess() default false;

    String[] onlyRunOnProcess() default {};

    int priority() default 0;
}
