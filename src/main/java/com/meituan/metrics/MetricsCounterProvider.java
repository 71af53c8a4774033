package com.meituan.metrics;

import java.util.Map;

/**
 * 上报自定义指标接口
 */

public interface MetricsCounterProvider {
    /**
     * @return 指标名与指标的值
     */
    Map<String, Long> getCounters();
}
