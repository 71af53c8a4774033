package com.meituan.msc.modules.apploader.events;

/**
 * Why a mini-program or page failed to load, with its error code.
 */
public class LoadError extends Exception {
    public final int errorCode;

    public LoadError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
