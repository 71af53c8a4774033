package com.meituan.msc.jse.modules.core;

/**
 * The native side of JS device events: when JS does not handle a back press it asks for the
 * default handling, which runs the handler the container set.
 */
public class JsDeviceEventModule {
    public Runnable defaultBackPressHandler;

    public void setDefaultBackPressHandler(Runnable handler) {
        this.defaultBackPressHandler = handler;
    }

    public void invokeDefaultOnBackPressed() {
        if (defaultBackPressHandler != null) {
            defaultBackPressHandler.run();
        }
    }
}
