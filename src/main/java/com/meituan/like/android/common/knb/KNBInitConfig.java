/*
 * Two static factories, each marked @Builder with KNBInitAdapter's knb.init as target and a
 * different parameter of it; each call returns a new KNBWhiteSet or KNBAbstractJSBPerformer.
 */
package com.meituan.like.android.common.knb;

import com.dianping.titansadapter.AbstractJSBPerformer;
import com.meituan.android.mmpaas.annotation.Builder;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.talmetia.android.wrapper.knb.KNBInitAdapter;

/**
 * 应用给 H5 容器初始化（knb.init）的配置：本应用的链接白名单和 JS 桥实现，取代 SDK 的默认实现
 */
public class KNBInitConfig {

    @Builder(id = "likeWhiteSetBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "whiteSet")
    public static KNBWebManager.IWhiteSet getWhiteSet() {
        return new KNBWhiteSet();
    }

    @Builder(id = "likeJSBPerformerBuilder", targetType = KNBInitAdapter.class, targetMethod = "knb.init", targetParameter = "abstractJSBPerformer")
    public static AbstractJSBPerformer getJSBPerformer() {
        return new KNBAbstractJSBPerformer();
    }
}
