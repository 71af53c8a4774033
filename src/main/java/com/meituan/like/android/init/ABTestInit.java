/*
 * Startup task that, each time it runs, reports the inspiration experiment and then the logged-out
 * chat experiment through AbTestReporter.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.like.android.home.manager.AbTestReporter;

/**
 * AB 实验：实验配置就绪后上报灵感与未登录对话次数实验的命中情况。
 */
public class ABTestInit extends AuroraTask {

    @Override
    public void execute(Application application) {
        AbTestReporter.getInstance().reportAfflatusAbTest();
        AbTestReporter.getInstance().reportUnLoginChatAbTest();
    }
}
