/*
 * Startup task whose only step is ImageMonitorUtil.startMonitor(); it uses nothing from the
 * application it is given.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.meituan.like.android.common.utils.ImageMonitorUtil;

/**
 * 图片加载监控。
 */
public class ImageMonitorInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        ImageMonitorUtil.startMonitor();
    }
}
