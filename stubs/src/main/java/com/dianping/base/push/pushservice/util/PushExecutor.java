// Stand-in for the push SDK (com.dianping.base.push): tokens and messages are kept on the device and handed to the app as its broadcasts; no push server is reached.
package com.dianping.base.push.pushservice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push SDK's background thread.
 */
public final class PushExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private PushExecutor() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
