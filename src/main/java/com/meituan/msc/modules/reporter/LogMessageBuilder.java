package com.meituan.msc.modules.reporter;

/**
 * Builds a log message from its parts (joined with spaces, as MSCLogger does).
 */
public class LogMessageBuilder {
    public static String build(Object... parts) {
        return MSCLogger.join(parts);
    }
}
