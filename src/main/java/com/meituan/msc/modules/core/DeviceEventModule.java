/*
 * Bridges the Android hardware back button to the JS side. A native back press is emitted to
 * JavaScript as a "hardwareBackPress" event. JavaScript can call invokeDefaultBackPressHandler to
 * run the default back behaviour on the UI thread through the service engine's JS device event
 * module.
 */
package com.meituan.msc.modules.core;

import com.meituan.msc.jse.bridge.UiThreadUtil;
import com.meituan.msc.jse.modules.core.JSDeviceEventEmitter;
import com.meituan.msc.jse.modules.core.JsDeviceEventModule;
import com.meituan.msc.modules.engine.ServiceEngineModule;
import com.meituan.msc.modules.manager.MSCMethod;
import com.meituan.msc.modules.manager.ModuleName;
import com.meituan.msc.modules.manager.BaseModule;

@ModuleName(name = "DeviceEventManager")
public class DeviceEventModule extends BaseModule implements HardwareBackHandler {
    public final Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            UiThreadUtil.assertOnUiThread();

            // Without a ServiceEngineModule in the runtime there is no default handler to call, so
            // the press is dropped.
            if (getRuntime().getModule(ServiceEngineModule.class) == null) {
                return;
            }
            JsDeviceEventModule jsDeviceEventModule = getRuntime().getModule(ServiceEngineModule.class)
                    .getJsDeviceEventModule();
            if (jsDeviceEventModule != null) {
                jsDeviceEventModule.invokeDefaultOnBackPressed();
            }
        }
    };

    @Override
    public void onHardwareBackPressed() {
        // The event carries no payload. JavaScript decides whether to handle it or to call
        // invokeDefaultBackPressHandler.
        getRuntime().getJSModule(JSDeviceEventEmitter.class).emit("hardwareBackPress", null);
    }

    @MSCMethod
    public void invokeDefaultBackPressHandler() {
        // Posted to the UI thread because backPressRunnable asserts that it runs there.
        UiThreadUtil.runOnUiThread(backPressRunnable);
    }

}
