package com.meituan.android.mrn.config;

import android.content.Context;

import com.meituan.android.singleton.CallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.a_2;

/**
 * The HTTP call factory of MRN's retrofit clients: the app's shared default one.
 */
public final class CallFactoryProvider {

    private CallFactoryProvider() {
    }

    public static a_2.a_3 getCallFactory(Context context) {
        return CallFactorySingleton.getCallFactory("defaultnvnetwork");
    }
}
