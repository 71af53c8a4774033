/*
 * Process-wide holder for one call factory, created lazily with double-checked locking. The
 * factory stays null until setCallFactory runs, and getCallFactory returns whatever was last set.
 */
package com.meituan.ai.speech.tts.net;

public class CallFactoryHolder {

    public static volatile CallFactoryHolder instance = null;

    /**
     * A public field without locking, so it can also be read or replaced directly, bypassing the
     * accessors.
     */
    public com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory;

    public static CallFactoryHolder getInstance() {
        if (instance == null) {
            synchronized (CallFactoryHolder.class) {
                if (instance == null) {
                    instance = new CallFactoryHolder();
                }
            }
        }
        return instance;
    }

    public com.sankuai.meituan.retrofit2.raw.RawCall.Factory getCallFactory() {
        return callFactory;
    }

    public void setCallFactory(com.sankuai.meituan.retrofit2.raw.RawCall.Factory callFactory) {
        this.callFactory = callFactory;
    }
}
