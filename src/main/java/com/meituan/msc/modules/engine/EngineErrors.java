package com.meituan.msc.modules.engine;

import com.meituan.msc.modules.apploader.events.LoadError;

/**
 * Error codes of engine and load failures.
 */
public class EngineErrors {
    public static final int UNKNOWN = -1;

    /**
     * The load error's code; UNKNOWN when there is no error.
     */
    public static int getErrorCode(LoadError loadError) {
        return loadError == null ? UNKNOWN : loadError.getErrorCode();
    }
}
