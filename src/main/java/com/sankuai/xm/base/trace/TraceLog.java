/*
 * Formats a printf-style message, keeping the raw text when the arguments don't fit the format. On
 * a thread that carries a trace, it adds a prefix: level "I", trace id 42 and text "sent" give
 * "[I][trace 42] sent".
 */
package com.sankuai.xm.base.trace;

/**
 * Formats the log lines of traces.
 */
public class TraceLog {
    public static String formatMessage(String level, String msg, Object... args) {
        String text = msg == null ? "" : msg;
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (Exception ignored) {
            }
        }
        TraceInfo trace = TraceUtil.getCurrentTrace();
        return trace == null ? text : "[" + level + "][trace " + trace.getId() + "] " + text;
    }
}
