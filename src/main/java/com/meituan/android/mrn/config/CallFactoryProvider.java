package com.meituan.android.mrn.config;

import android.content.Context;

import com.meituan.android.singleton.CallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The HTTP call factory of MRN's retrofit clients: the app's shared default one.
 */
public final class CallFactoryProvider {

    private CallFactoryProvider() {
    }

    public static RawCall.Factory getCallFactory(Context context) {
        return CallFactorySingleton.getCallFactory("defaultnvnetwork");
    }
}
