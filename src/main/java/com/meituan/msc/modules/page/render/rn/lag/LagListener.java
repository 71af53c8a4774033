/*
 * Receives one lag report: duration, thread name and stack samples.
 */
package com.meituan.msc.modules.page.render.rn.lag;

import java.util.List;

public interface LagListener {

    void onLag(long lagMillis, String threadName, List<StackSample> samples);
}
