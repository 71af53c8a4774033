/*
 * Holds what the annotation and API class say about one API, so the registry can file it by key
 * and pick it per calling container. Method is invoked by reflection on an instance of apiClass.
 */
package com.meituan.msi.api;

import com.meituan.msi.annotations.MsiApiMethod;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * One API as registered: the class and the annotated method that serve scope + name.
 */
public class ApiDefinition {
    public final String scope;
    public final String name;
    public final Class<?> apiClass;
    public final Method method;
    public final Class<?> requestClass;
    public final boolean onUiThread;
    public final boolean isCallback;
    /**
     * Containers allowed to call it; null allows all.
     */
    public final Set<String> allowedSources;
    /**
     * The constructor leaves parent, state and requiresActivity at their defaults (null, 0,
     * false).
     */
    public ApiDefinition parent;
    public int state;
    public boolean requiresActivity;

    public ApiDefinition(Class<?> apiClass, Method method, MsiApiMethod annotation, Set<String> allowedSources) {
        this.apiClass = apiClass;
        this.method = method;
        this.scope = annotation.scope();
        this.name = annotation.name();
        // Void.class, the annotation's default, becomes null, meaning the method takes no request
        // bean.
        this.requestClass = annotation.request() == Void.class ? null : annotation.request();
        this.onUiThread = annotation.onUiThread();
        this.isCallback = annotation.isCallback();
        this.allowedSources = allowedSources;
    }

    public String getKey() {
        // No separator: scope "default" and name "login" give "defaultlogin".
        return scope + name;
    }
}
