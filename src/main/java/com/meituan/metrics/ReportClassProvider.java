/*
 * Deprecated contract returning a raw Class through getType.
 */
package com.meituan.metrics;

@Deprecated
public interface ReportClassProvider {
    Class getType();

}
