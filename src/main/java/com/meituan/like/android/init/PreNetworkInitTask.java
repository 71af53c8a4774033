/*
 * Starts page data prefetching at launch by initialising the prefetch manager with the application
 * and a default bridge.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.dianping.prenetwork.DefaultPrefetchBridge;
import com.dianping.prenetwork.PrefetchManager;

/**
 * 页面数据预请求。
 */
public class PreNetworkInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        PrefetchManager.init(application, new DefaultPrefetchBridge());
    }
}
