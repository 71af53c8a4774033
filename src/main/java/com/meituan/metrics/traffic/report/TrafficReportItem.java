/*
 * Plain holder for one request's traffic report fields.
 */
package com.meituan.metrics.traffic.report;

import com.meituan.metrics.traffic.TrafficRecord;

public class TrafficReportItem {
    public TrafficRecord trafficRecord;
    public String protocol;
    public String netType;
    public String url;
    public String host;
    /**
     * Starts at Integer.MAX_VALUE until a measured duration is assigned.
     */
    public int duration = Integer.MAX_VALUE;
}
