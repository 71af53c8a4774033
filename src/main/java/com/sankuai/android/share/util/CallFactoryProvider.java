package com.sankuai.android.share.util;

import com.meituan.android.singleton.CallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The HTTP call factory of the share SDK's retrofit clients: the app's shared default one.
 */
public final class CallFactoryProvider {

    private CallFactoryProvider() {
    }

    public static RawCall.Factory getCallFactory() {
        return CallFactorySingleton.getCallFactory("defaultnvnetwork");
    }
}
