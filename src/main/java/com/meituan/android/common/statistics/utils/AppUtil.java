package com.meituan.android.common.statistics.utils;

import android.content.Context;

/**
 * 埋点工具：页面标识与设备信息
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * 页面标识：页面类名 + 对象标识，同一页面对象始终得到同一个 key
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    /**
     * 设备 IMEI 需要隐私授权，本构建不读取，返回空串
     */
    public static String getIMEI(Context context) {
        return "";
    }
}
