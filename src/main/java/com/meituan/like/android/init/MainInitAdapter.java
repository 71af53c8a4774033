/*
 * Serves the SDK init framework through InitAdapter. initClassNames gives a fixed list of init
 * class names, and supply maps a parameter name to a value from MmpaasParams.
 */
package com.meituan.like.android.init;

import com.meituan.android.mmpaas.InitAdapter;
import com.meituan.android.mmpaas.MmpaasParams;

import java.util.Arrays;
import java.util.List;

/**
 * 接入 talmetia 的 SDK 初始化适配：列出 app 集成的 SDK 初始化类，并提供只能由 app 给出的参数。
 */
public class MainInitAdapter implements InitAdapter {

    /**
     * A fixed-size list from Arrays.asList, returned as is on every call; the entries keep this
     * order.
     */
    private static final List<String> INIT_CLASSES = Arrays.asList(
            "com.dianping.networklog.Logan",
            "com.rentenia.android.logger.KLLoggerInit",
            "com.talmetia.android.wrapper.apm.MetricXAdapter",
            "com.talmetia.android.wrapper.apmreporter.MetricXReporterInit",
            "com.talmetia.android.wrapper.image.ImageInitAdapter",
            "com.talmetia.android.wrapper.knb.KNBInitAdapter",
            "com.talmetia.android.wrapper.login.LoginInit",
            "com.talmetia.android.wrapper.msc.MSCInitAdapter",
            "com.talmetia.android.wrapper.mscshark.MSCSharkInitAdapter",
            "com.talmetia.android.wrapper.mrn.MRNAdapter",
            "com.talmetia.android.wrapper.ffp2.FfpAdapter",
            "com.meituan.like.android.common.knb.KNBInitConfig");

    @Override
    public List<String> initClassNames() {
        return INIT_CLASSES;
    }

    @Override
    public Object supply(String name) {
        // knbOpenUrl reads knb.openURL and mscAppCode reads service.appId, both set by
        // MmpaasConfig, giving an empty string when unset. Any other name gets null.
        switch (name) {
            case "knbOpenUrl":
                return MmpaasParams.INSTANCE.group("knb").get("openURL", "");
            case "mscAppCode":
                return MmpaasParams.INSTANCE.group("service").get("appId", "");
            default:
                return null;
        }
    }
}
