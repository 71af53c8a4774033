package com.sankuai.xm.base;

/**
 * The stage of the SDK's start a module is told about.
 */
public class InitStage {
    private final EnvContext mContext;

    public InitStage(EnvContext context) {
        mContext = context;
    }

    public EnvContext getContext() {
        return mContext;
    }
}
