package com.sankuai.xm.monitor.statistics;

/**
 * The name some callers use for {@link MonitorStatistics}.
 */
public class StatisticsReporter extends MonitorStatistics {
}
