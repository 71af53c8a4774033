package com.meituan.passport.plugins;

/**
 * 打开链接的 scheme 前缀
 */
public abstract class OpenUrlPlugin {
    public String getOpenUrl() {
        return "";
    }
}
