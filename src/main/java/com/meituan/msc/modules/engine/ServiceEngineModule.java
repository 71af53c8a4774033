/*
 * Engine module registered under the name "Service" that gives the base JS engine service module a
 * new ServiceRuntime. On destroy, it removes the memory cache entries keyed by that runtime's app
 * name.
 */
package com.meituan.msc.modules.engine;

import com.meituan.msc.modules.manager.ModuleName;
import com.meituan.msc.modules.page.render.webview.OnEngineInitFailedListener;
import com.meituan.msc.modules.reporter.memory.MemoryCaches;
import com.meituan.msc.modules.service.ServiceRuntime;

@ModuleName(name = "Service")
public class ServiceEngineModule extends BaseJSEngineServiceModule<ServiceRuntime> {

    public ServiceEngineModule(OnEngineInitFailedListener onEngineInitFailedListener) {
        super(onEngineInitFailedListener);
    }

    @Override
    public ServiceRuntime createService() {
        return new ServiceRuntime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base cleanup runs first. Cache entries are removed only when a service instance
        // exists.
        if (service != null) {
            MemoryCaches.removeEntries(getRuntime().getAppName());
        }
    }
}
