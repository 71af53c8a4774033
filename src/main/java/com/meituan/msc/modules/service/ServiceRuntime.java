package com.meituan.msc.modules.service;

import com.meituan.msc.jse.modules.core.JsDeviceEventModule;

/**
 * The logic layer of an app (its JS service). With no JS engine it holds only its native modules.
 */
public class ServiceRuntime {
    public final JsDeviceEventModule jsDeviceEventModule = new JsDeviceEventModule();
    public boolean destroyed;

    public JsDeviceEventModule getJsDeviceEventModule() {
        return jsDeviceEventModule;
    }

    public void destroy() {
        destroyed = true;
    }
}
