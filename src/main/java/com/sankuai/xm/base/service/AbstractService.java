package com.sankuai.xm.base.service;

/**
 * Base of the services of {@link ServiceManager}: started once with {@link #init()}, stopped with
 * {@link #release()}.
 */
public abstract class AbstractService {
    private volatile boolean mInited;

    public boolean isAvailable() {
        return mInited;
    }

    public synchronized int init() {
        if (mInited) {
            return 0;
        }
        int code = doInit();
        mInited = code == 0;
        return code;
    }

    public synchronized void release() {
        if (mInited) {
            mInited = false;
            doRelease();
        }
    }

    public int doInit() {
        return 0;
    }

    public void doRelease() {
    }
}
