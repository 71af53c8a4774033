package com.meituan.msc.lib.interfaces;

import java.util.HashMap;

/**
 * Launch milestones of mini-programs, for the host. Registered in ServiceLoader.
 */
public interface MSCLaunchListener {
    void onFirstRender(String path, String runPageId);

    void onFirstRender(String path, String runPageId, HashMap<String, Object> params);

    void onServiceReady(String appId);

    void onServiceFrameworkPackageLoaded(String appId);

    void onServiceMainPackageLoaded(String appId);

    void onServiceRuntimeLaunch(String appId);
}
