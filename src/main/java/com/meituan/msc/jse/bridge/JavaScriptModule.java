package com.meituan.msc.jse.bridge;

/**
 * A JS-side module that native code calls through a proxy of this interface.
 */
public interface JavaScriptModule {
}
