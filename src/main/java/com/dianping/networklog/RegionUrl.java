/*
 * Reads log upload URLs from RegionInfoService by key and logs each lookup to logcat. It returns
 * "" when the service cannot be obtained or is null.
 */
package com.dianping.networklog;

import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.meituan.android.regioninfo.serviceinterface.RegionInfoService;
import com.meituan.android.regioninfo.serviceinterface.utils.RegionInfoServiceUtils;

/**
 * 日志上传地址统一通过 URL 区域化管理。
 */
public final class RegionUrl {

    /**
     * 读取日志上传地址
     * @return Logan.url 对应的URL
     */
    public static String getUrl() {
        return getRegionValue("Logan.url");
    }

    /**
     * 基础查询方法
     * @param key key值
     * @return 对应value值
     */
    @VisibleForTesting
    public static String getRegionValue(String key) {
        RegionInfoService service = null;
        String value = "";
        try {
            service = RegionInfoServiceUtils.getService();
        } catch (Exception e) {
            Log.d("TestRIU", "Logan regionInfoService get error" + e.getMessage());
            return value;
        }

        if (service == null) {
            Log.d("TestRIU", "Logan regionInfoService is null");
            return value;
        }

        // The service's value is returned as given, after being logged together with its key.
        value = service.getValue(key);
        Log.d("TestRIU", "Logan : key - " + key + "; value - " + value);
        return value;
    }

    public static String getTestUrl() {
        return getRegionValue("Logan.testUrl");
    }

}
