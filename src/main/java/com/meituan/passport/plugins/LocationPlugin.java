package com.meituan.passport.plugins;

/**
 * 定位插件，默认不提供位置
 */
public abstract class LocationPlugin {
}
