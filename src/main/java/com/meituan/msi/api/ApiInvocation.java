/*
 * Pairs the object an API method runs on with its definition and the usingParent flag.
 */
package com.meituan.msi.api;

public class ApiInvocation {
    public final Object instance;
    public final ApiDefinition definition;
    public final boolean usingParent;

    public ApiInvocation(Object instance, ApiDefinition definition, boolean usingParent) {
        this.instance = instance;
        this.definition = definition;
        this.usingParent = usingParent;
    }
}
