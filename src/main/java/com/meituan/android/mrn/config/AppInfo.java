package com.meituan.android.mrn.config;

/**
 * The host app's id and version, as MRN reports them.
 */
public interface AppInfo {

    int getAppId();

    String getVersionName();
}
