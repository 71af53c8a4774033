package com.meituan.msi.api;

import com.google.gson.JsonElement;
import com.meituan.msi.dispather.MsiDispatcher;

/**
 * One call from a container: scope, name and the raw params, with the dispatcher it came through.
 */
public class ApiRequest<T> {
    public String scope = "default";
    public String name;
    public String source;
    public String referrer;
    public JsonElement args;
    public T params;
    public MsiDispatcher containerContext;

    public String getScope() {
        return scope;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getReferrer() {
        return referrer;
    }

    public MsiDispatcher getContainerContext() {
        return containerContext;
    }
}
