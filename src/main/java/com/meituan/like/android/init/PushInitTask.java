package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.dianping.base.push.pushservice.PushChannelManager;

/**
 * 推送通道初始化，拿到推送 token 后由 PushTokenReceiver 写入 talmetia push 分组。
 */
public class PushInitTask extends AuroraTask {

    @Override
    public void execute(Application application) {
        PushChannelManager.init(application);
    }
}
