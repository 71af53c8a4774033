package com.sankuai.android.share.util;

import com.meituan.android.singleton.CallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.a_2;

/**
 * The HTTP call factory of the share SDK's retrofit clients: the app's shared default one.
 */
public final class CallFactoryProvider {

    private CallFactoryProvider() {
    }

    public static a_2.a_3 getCallFactory() {
        return CallFactorySingleton.getCallFactory("defaultnvnetwork");
    }
}
