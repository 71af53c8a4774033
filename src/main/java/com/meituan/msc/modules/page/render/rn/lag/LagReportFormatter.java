/*
 * Turns stack samples into report strings: each sample becomes a line separator, an unixTs line
 * with its timestamp, then its formatted stack.
 */
package com.meituan.msc.modules.page.render.rn.lag;

import java.util.ArrayList;
import java.util.List;

public final class LagReportFormatter {

    public static final String lineSeparator = System.lineSeparator();

    public static ArrayList<String> formatSamples(List<StackSample> samples, int stackDepth) {
        ArrayList<String> sampleList = new ArrayList<>();
        for (StackSample sample : samples) {
            sampleList.add(
                lineSeparator
                    + "unixTs:" + sample.timestamp
                    + lineSeparator
                    + formatStackTrace(sample.stackTrace, stackDepth)
            );
        }
        return sampleList;
    }

    public static String formatStackTrace(StackTraceElement[] stackTrace, int stackDepth) {
        StringBuilder stackTraceSb = new StringBuilder();
        int stackIndex = 0;
        for (StackTraceElement stackTraceElement : stackTrace) {
            // Only the first stackDepth frames are kept, each ending with a line separator; depth
            // 2 over five frames yields two lines, and depth 0 yields an empty string.
            if (stackIndex++ < stackDepth) {
                stackTraceSb.append(stackTraceElement.toString()).append(lineSeparator);
            }
        }
        return stackTraceSb.toString();
    }

}
