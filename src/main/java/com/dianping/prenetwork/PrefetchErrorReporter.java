package com.dianping.prenetwork;

/**
 * Reports a prefetch exception to the log and to Babel, under its module tag.
 */
public final class PrefetchErrorReporter {

    private PrefetchErrorReporter() {
    }

    public static void reportException(String moduleTag, Throwable throwable) {
        PrefetchValueResolver.logError(moduleTag, throwable);
    }
}
