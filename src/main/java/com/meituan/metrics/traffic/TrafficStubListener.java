/*
 * A listener whose callbacks all do nothing, used to fill trace listener slots where no real work
 * should happen.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.BaseMetric;
import com.meituan.metrics.util.SysTrafficInfo;

// 放在子进程跑的listener
public class TrafficStubListener extends BaseMetric implements TrafficInterceptedManager.ITrafficInterceptedListener,
        TrafficSysManager.ISysTrafficListener {

    public void onTraceUpdate(String traceContent) {
    }

    public TrafficStubListener(String name) {
        super(name);
    }

    /**
     * Returns an empty string instead of null, so callers always get a non-null object.
     */
    public Object onTraceDetail(String name, TraceParams traceParams) {
        return "";
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSysTrafficChanged(SysTrafficInfo sysTraffic) {

    }

    @Override
    public void onTrafficIntercepted(TrafficRecord data, int msgType) {

    }
}
