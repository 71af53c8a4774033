package com.meituan.metrics;

/**
 * 名称接口，提供可读的名称
 */

public interface Named {
    /**
     * @return 可读的名称
     */
    String getName();
}
