/*
 * Supplies a fixed tracking log tag and turns off the statistics library's automatic PV/PD
 * reporting for one page.
 */
package com.meituan.android.mrn.module.utils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

public class PageTrackUtils {
    public static String getLxTrackTag() {
        return "MRN.lxTrack";
    }

    public static void disableAutoPvPd(Object page) {
        Statistics.disableAutoPVPD(AppUtil.generatePageInfoKey(page));
    }
}
