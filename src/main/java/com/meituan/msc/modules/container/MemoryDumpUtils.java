/*
 * Decides whether to capture an hprof heap dump and, if so, starts one on an MSCExecutors worker.
 * Two config checks must both pass first. After that, a per-day count kept in default shared
 * preferences under dumpMemoryCount and dumpMemoryDate caps how many dumps can start each day.
 */
package com.meituan.msc.modules.container;

import android.text.format.DateUtils;

import com.meituan.android.common.metricx.koom.Koom;
import com.meituan.msc.common.config.MSCConfig;
import com.meituan.msc.common.executor.MSCExecutors;
import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msc.modules.reporter.MSCLogger;

public class MemoryDumpUtils {

    /**
     * 检查、并尝试执行hprof抓取
     *
     * @return true 执行抓取 , false 不做任何操作
     */
    public static boolean dumpHprofData2(String mscVersion) {
        if (MSCConfig.isDumpHprofEnabled() && MSCConfig.shouldDumpHprof(mscVersion)) {
            int dumpMemoryCount = MSCEnvHelper.getDefaultSharedPreferences().getInt("dumpMemoryCount", 0);
            long dumpMemoryDate = MSCEnvHelper.getDefaultSharedPreferences().getLong("dumpMemoryDate", 0);
            MSCLogger.d("MSCDumpUtils", "dumpHprofData, count:" + dumpMemoryCount
                    + " , date:" + dumpMemoryDate + " , config count:" + MSCConfig.getDumpHprofCountLimit());
            // the daily counter restarts on a new day
            if (!DateUtils.isToday(dumpMemoryDate)) {
                dumpMemoryCount = 0;
            }

            // The pre-increment counts this attempt. With a limit of 2 and a stored count of 2
            // today, 3 > 2 refuses, and nothing is written back.
            if (++dumpMemoryCount > MSCConfig.getDumpHprofCountLimit()) {
                return false;
            }

            MSCEnvHelper.getDefaultSharedPreferences().edit().putInt("dumpMemoryCount", dumpMemoryCount).apply();
            MSCEnvHelper.getDefaultSharedPreferences().edit().putLong("dumpMemoryDate", System.currentTimeMillis()).apply();
            // Count and date are saved before the dump runs, so a dump that later fails still uses
            // one of the day's slots.
            MSCExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    MSCLogger.log("MSCDumpUtils", "dumpHprofData");
                    Koom.getInstance().dumpHprofData("diagnose");
                }
            });
            return true;
        }
        return false;
    }
}
