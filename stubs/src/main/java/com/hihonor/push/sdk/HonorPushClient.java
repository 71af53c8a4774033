// Stand-in for the Honor push SDK (com.hihonor.push.sdk). This is no Honor device: push is not supported, and a
// token request fails with the SDK's "not supported" answer.
package com.hihonor.push.sdk;

import android.content.Context;

public final class HonorPushClient {

    public static final int ERROR_NOT_SUPPORTED = 8002004;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_NOT_SUPPORTED, "honor push is not supported on this device");
        }
    }
}
