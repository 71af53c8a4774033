package com.meituan.android.mrn.config;

/**
 * What the host app tells the MRN container about itself.
 */
public interface AppProvider extends AppInfo {

    String getWebUrlPrefix();

    int getVersionCode();

    String getPerfTokenDebug();

    String getPerfAppName();

    String getPerfToken();

    String getAppName();

    String getChannel();

    String getUUID();

    boolean isUseTag();

    boolean isDebug();

    String getPerfAppNameDebug();

    String getAppUrlPrefix();
}
