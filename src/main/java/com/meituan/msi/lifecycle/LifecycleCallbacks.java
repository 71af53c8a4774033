/*
 * Base class for per-call hooks. Each hook gets the request id and a ResultCode, so a subclass
 * overrides only the ones it needs.
 */
package com.meituan.msi.lifecycle;

import com.meituan.msi.bean.ResultCode;

/**
 * Hooks around one API call, by request id. None does anything unless overridden.
 */
public abstract class LifecycleCallbacks {
    /**
     * An override can decide by reqId and resultCode; the base class never intercepts.
     */
    public boolean shouldIntercept(int reqId, ResultCode resultCode) {
        return false;
    }

    public void onApiBegin(int reqId, ResultCode resultCode) {
    }

    public void onApiFinish(int reqId, ResultCode resultCode) {
    }

    public void onApiPause(int reqId, ResultCode resultCode) {
    }

    public void onApiResume(int reqId, ResultCode resultCode) {
    }

    public void onApiError(int reqId, ResultCode resultCode) {
    }

    public void onApiCancel(int reqId, ResultCode resultCode) {
    }
}
