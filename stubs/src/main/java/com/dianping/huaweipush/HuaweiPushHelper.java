// Stand-in for the Huawei push channel (com.dianping.huaweipush) that the home screen starts. This is no Huawei
// device and has no HMS push service: the channel is not available, so starting it registers nothing.
package com.dianping.huaweipush;

import android.content.Context;

import com.dianping.base.push.pushservice.PushLogger;

public final class HuaweiPushHelper {

    private HuaweiPushHelper() {
    }

    /**
     * Starts the Huawei push channel; without HMS on the device it stays off.
     */
    public static void startService(Context context) {
        PushLogger.log("HuaweiPush", "HuaweiPush not available on this device");
    }
}
