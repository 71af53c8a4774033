/*
 * Computes a per-user experiment value once and stores it in ConfigStorageUtil; the getter reads
 * it back.
 */
package com.meituan.like.android.common.utils;

import android.content.Context;

public class LocalHornUtils {

    private static final String TAG = "LocalHornUtils";


    private static final String KEY_FILL_DOSE_USER_HORN_EXPERIMENT_RANGE = "horn_experiment_range_all_user";
    private static final String KEY_FILL_DOSE_USER_HORN_SALT = "D300979812";

    /**
     * 设置全量用户的AB分组
     *
     * @param context 上下文
     */
    public static void setFullDoseUserABTest(Context context) {
        // -1 marks "not yet stored". Only a negative read triggers the calculation, so later calls
        // leave the stored value alone.
        float holdRate = ConfigStorageUtil.getInstance().getFloat(KEY_FILL_DOSE_USER_HORN_EXPERIMENT_RANGE, -1);
        if (holdRate < 0) {
            holdRate = CommonUtil.calculateHornExperimentRange(context, KEY_FILL_DOSE_USER_HORN_SALT);
            ConfigStorageUtil.getInstance().setFloat(KEY_FILL_DOSE_USER_HORN_EXPERIMENT_RANGE, holdRate);
            LogUtil.reportLoganWithTag(TAG, "setFullDoseUserABTest " + holdRate);
        }
    }

    /**
     * 获取全量用户的AB分组
     *
     * @return 全量用户的AB分组
     */
    public static float getFullDoseUserABTest() {
        // Until setFullDoseUserABTest has stored a value, this returns 100.0f rather than the -1
        // the setter checks for.
        return ConfigStorageUtil.getInstance().getFloat(KEY_FILL_DOSE_USER_HORN_EXPERIMENT_RANGE, 100.0f);
    }
}
