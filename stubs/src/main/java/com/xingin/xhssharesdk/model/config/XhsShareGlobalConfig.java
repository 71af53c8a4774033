// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk): the settings given at registration.
package com.xingin.xhssharesdk.model.config;

/**
 * Stores each setter's value; only the file provider authority is ever read back.
 */
public class XhsShareGlobalConfig {
    private boolean enableLog;
    private boolean clearCacheWhenShareComplete;
    private String fileProviderAuthority;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) {
        this.clearCacheWhenShareComplete = clear;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
