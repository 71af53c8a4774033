package com.meituan.msc.modules.apploader;

import android.text.TextUtils;

import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.manager.ModuleName;

/**
 * What an engine loads: the app, its package version, a debug package and the update URL.
 */
@ModuleName(name = "AppLoadParams")
public class AppLoadParams extends BaseModule {
    public String appId;
    public String packageVersion;
    public String debugPackage;
    public String checkUpdateUrl;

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
