package com.meituan.passport.plugins;

/**
 * 非主进程使用的配置插件
 */
public abstract class ConfigPlugin {
}
