/*
 * Startup task with a single step: DioCleaner.countLastActiveGames on the application context, run
 * each time the task executes.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.android.cipstorage.DioCleaner;

/**
 * CIPS 存储指标：统计昨日活跃的小游戏存储。
 */
public class CipsMetricsInit extends AuroraTask {

    @Override
    public void execute(Application application) {
        DioCleaner.countLastActiveGames(application);
    }
}
