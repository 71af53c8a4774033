package com.meituan.msc.uimanager;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.lazyload.LazyLoadControllers;

/**
 * The native renderer's UI module of a page: here, the controllers of its lazy-load lists.
 */
public class UIManagerModule {
    public final LazyLoadControllers lazyLoadManager;

    public UIManagerModule(ReactContext reactContext) {
        lazyLoadManager = new LazyLoadControllers(reactContext);
    }

    public LazyLoadControllers getLazyLoadManager() {
        return lazyLoadManager;
    }
}
