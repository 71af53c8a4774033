/*
 * Startup task that calls MedusaManager.refresh() once per run, using no value from the
 * application it receives.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.dianping.base.push.medusa.MedusaManager;

/**
 * Medusa 推送通道：按当前登录状态刷新绑定。
 */
public class MedusaInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        MedusaManager.getInstance().refresh();
    }
}
