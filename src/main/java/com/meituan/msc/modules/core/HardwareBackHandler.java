/*
 * Implemented by DeviceEventModule to forward back presses to JavaScript as events.
 */
package com.meituan.msc.modules.core;

/**
 * 用于处理Android的硬件得回退事件
 */
public interface HardwareBackHandler {

    void onHardwareBackPressed();

}
