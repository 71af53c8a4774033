package com.meituan.passport.plugins;

/**
 * 图片加载插件，默认实现
 */
public abstract class ImagePlugin {
}
