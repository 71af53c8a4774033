// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.protocol.utils;

import com.sankuai.titans.adapter.base.TitansServiceManager;

/**
 * Holds the container's service manager.
 */
public final class ServiceManagerUtil {
    private static volatile TitansServiceManager titansService;

    private ServiceManagerUtil() {
    }

    public static void setTitansService(TitansServiceManager service) {
        titansService = service;
    }

    public static TitansServiceManager getTitansService() {
        return titansService;
    }
}
