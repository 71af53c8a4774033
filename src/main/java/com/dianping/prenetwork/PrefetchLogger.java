/*
 * Writes prefetch log lines to Logan, each with a prefix marking its kind (none, I, W or E) and
 * the same level 3 and prefetch tag. Errors are written as their full stack trace.
 */
package com.dianping.prenetwork;

import com.dianping.networklog.Logan;

/**
 * The prefetch log: lines go to Logan under the "prefetch" tag.
 */
public final class PrefetchLogger {

    private static final String[] TAGS = {"prefetch"};

    private PrefetchLogger() {
    }

    public static void log(String message) {
        Logan.w("Prefetch: " + message, 3, TAGS);
    }

    public static void info(String message) {
        Logan.w("Prefetch I: " + message, 3, TAGS);
    }

    public static void warn(String message) {
        Logan.w("Prefetch W: " + message, 3, TAGS);
    }

    public static void error(Throwable error) {
        Logan.w("Prefetch E: " + android.util.Log.getStackTraceString(error), 3, TAGS);
    }

    public static void logError(String message) {
        Logan.w("Prefetch E: " + message, 3, TAGS);
    }

    /**
     * Same output as error(): the stack trace under the E prefix.
     */
    public static void logException(Throwable error) {
        error(error);
    }
}
