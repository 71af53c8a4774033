/*
 * A ReactContext that lazily builds the UIManagerModule, and so its lazy-load controllers, on
 * first request.
 */
package com.meituan.msc.uimanager;

import android.content.Context;

import com.meituan.msc.jse.bridge.ReactContext;

/**
 * The context view managers create their views in.
 */
public class UiManagerContext extends ReactContext {
    public UiManagerContext(Context base, RuntimeDelegate runtimeDelegate) {
        super(base, runtimeDelegate);
    }

    private UIManagerModule uiManagerModule;

    /**
     * Synchronized so concurrent first calls share one module instead of each creating their own.
     */
    public synchronized UIManagerModule getUIManagerModule() {
        if (uiManagerModule == null) {
            uiManagerModule = new UIManagerModule(this);
        }
        return uiManagerModule;
    }
}
