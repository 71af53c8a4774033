package com.meituan.msc.modules.apploader;

import android.text.TextUtils;

import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.manager.ModuleName;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What an engine loads: the app, its package version, a debug package and the update URL.
 */
@ModuleName(name = "AppLoadParams")
public class AppLoadParams extends BaseModule {
    public static final AtomicInteger NEXT_LOADER_ID = new AtomicInteger();

    public String appId;
    public String packageVersion;
    public String debugPackage;
    public String checkUpdateUrl;
    /**
     * Tells this load apart from the app's other loads (for their reference counts).
     */
    public final int loaderId = NEXT_LOADER_ID.incrementAndGet();

    public int getLoaderId() {
        return loaderId;
    }

    public boolean hasAppId() {
        return !TextUtils.isEmpty(appId);
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setDebugPackage(String debugPackage) {
        this.debugPackage = debugPackage;
    }

    public void setCheckUpdateUrl(String checkUpdateUrl) {
        this.checkUpdateUrl = checkUpdateUrl;
    }

    public String getCheckUpdateUrl() {
        return checkUpdateUrl;
    }
}
