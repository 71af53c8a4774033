/*
 * Eagerly created singleton; getProxy returns the volatile proxy field, which is null while no
 * proxy is set.
 */
package com.meituan.android.privacy.locate.proxy;

/**
 * Holds the installed LocationProxy, if any.
 */
public class LocationProxyHolder {
    private static final LocationProxyHolder INSTANCE = new LocationProxyHolder();

    private volatile LocationProxy proxy;

    public static LocationProxyHolder getInstance() {
        return INSTANCE;
    }

    public LocationProxy getProxy() {
        return proxy;
    }
}
