/*
 * Stores the debug switch as boolean true under key "enabled" in the "horn_debug" storage channel
 * and ignores a null context; nothing here turns it off.
 */
package com.meituan.android.common.horn2;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * Horn 调试开关：打开后配置按测试环境（os=android_test）拉取，开关保存在本地
 */
public class HornDebug {

    private static final String CHANNEL = "horn_debug";
    private static final String KEY_ENABLED = "enabled";

    public static void enable(Context context) {
        if (context == null) {
            return;
        }
        CIPStorageCenter.instance(context, CHANNEL).setBoolean(KEY_ENABLED, true);
    }
}
