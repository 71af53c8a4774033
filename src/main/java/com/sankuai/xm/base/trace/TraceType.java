package com.sankuai.xm.base.trace;

/**
 * Kinds of trace points: a trace begins, goes on, or ends at the annotated method.
 */
public class TraceType {
    public static final int begin = 0;
    public static final int normal = 1;
    public static final int end = 2;
}
