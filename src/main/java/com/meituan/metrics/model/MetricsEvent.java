package com.meituan.metrics.model;

/**
 * One metrics event that interceptors see begin and end.
 */
public class MetricsEvent {
}
