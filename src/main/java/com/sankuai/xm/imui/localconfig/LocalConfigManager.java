/*
 * Fixed switches: each getter returns false, so features guarded by them stay off; the singleton
 * holds no state.
 */
package com.sankuai.xm.imui.localconfig;

/**
 * 本地功能开关: @ 页面、文件下载页与 WebView 页由 IM 二级页面提供, 本应用未接入, 均关闭
 */
public class LocalConfigManager {
    private static final LocalConfigManager INSTANCE = new LocalConfigManager();

    public static LocalConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isAtPageEnabled() {
        return false;
    }

    public boolean isFileDownloadPageEnabled() {
        return false;
    }

    public boolean isWebViewPageEnabled() {
        return false;
    }
}
