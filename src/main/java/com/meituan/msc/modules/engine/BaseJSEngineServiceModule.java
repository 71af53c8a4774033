/*
 * Holds one service runtime that the subclass builds in createService the first time getService is
 * called. The service is kept for later calls and destroyed with the module.
 * getJsDeviceEventModule goes through getService, so it too creates the service if none exists
 * yet.
 */
package com.meituan.msc.modules.engine;

import com.meituan.msc.jse.modules.core.JsDeviceEventModule;
import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.page.render.webview.OnEngineInitFailedListener;
import com.meituan.msc.modules.service.ServiceRuntime;

/**
 * The engine module that runs an app's JS service; the service is made on first use.
 */
public abstract class BaseJSEngineServiceModule<T extends ServiceRuntime> extends BaseModule {
    public final OnEngineInitFailedListener initFailedListener;
    public T service;

    public BaseJSEngineServiceModule(OnEngineInitFailedListener initFailedListener) {
        this.initFailedListener = initFailedListener;
    }

    public abstract T createService();

    public T getService() {
        if (service == null) {
            service = createService();
        }
        return service;
    }

    public JsDeviceEventModule getJsDeviceEventModule() {
        return getService().getJsDeviceEventModule();
    }

    @Override
    public void onDestroy() {
        // A module whose service was never requested destroys nothing, and no service is created
        // just to be torn down.
        if (service != null) {
            service.destroy();
        }
    }
}
