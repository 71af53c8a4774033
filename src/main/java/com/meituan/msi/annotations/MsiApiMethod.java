package com.meituan.msi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an IMsiApi class as the handler of the API "name" in "scope". The dispatcher
 * parses the call's params into "request" and answers with what the method reports.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MsiApiMethod {
    String name();

    String scope() default "default";

    Class<?> request() default Void.class;

    Class<?> response() default Void.class;

    boolean onUiThread() default false;

    boolean isCallback() default false;

    String version() default "";
}
