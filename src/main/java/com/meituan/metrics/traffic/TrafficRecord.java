package com.meituan.metrics.traffic;

/**
 * The traffic record of one request, as a report item carries it.
 */
public class TrafficRecord {
}
