package com.meituan.msc.jse.modules.core;

import com.meituan.msc.jse.bridge.JavaScriptModule;

/**
 * Device events sent to JS, e.g. "hardwareBackPress".
 */
public interface JSDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
}
