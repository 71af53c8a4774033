package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.IMUIManager;

/**
 * IM SDK 与 IM UI 初始化。
 */
public class IMInitTask extends AuroraTask {

    /**
     * IM appId，会话的 peerAppId 为 0 时取本 app
     */
    public static final short IM_APP_ID = 1;

    @Override
    public void execute(Application application) {
        IMClient.getInstance().init(application, IM_APP_ID);
        IMUIManager.getInstance().init(application);
    }
}
