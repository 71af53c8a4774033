/*
 * A singleton keeps seven copy-on-write listener lists, one for each listener interface.
 * addListener sends a MetricsTrafficListener into every list whose interface it implements, and
 * removeListener takes it out of the same lists. Code that fires events reads these lists through
 * the getters or the public fields.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.traffic.trace.MetricsTrafficListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrafficListenerRegistry {
    /**
     * Created eagerly; getInstance always returns this same object.
     */
    public static final TrafficListenerRegistry INSTANCE = new TrafficListenerRegistry();

    /**
     * CopyOnWriteArrayList copies its array on each add or remove, so a loop over a list works on
     * a snapshot and does not throw ConcurrentModificationException while listeners are added or
     * removed.
     */
    public final List<OnTrafficInterceptedListener> interceptedListeners = new CopyOnWriteArrayList<>();

    public final List<OnTrafficReportListener> reportListeners = new CopyOnWriteArrayList<>();

    public final List<BgURLDetailTrafficTrace> trafficListeners = new CopyOnWriteArrayList<>();

    public final List<OnTraceReportListener> traceReportListeners = new CopyOnWriteArrayList<>();

    public final List<TrafficInterceptedManager.ITrafficInterceptedListener> interceptedManagerListeners = new CopyOnWriteArrayList<>();

    public final List<TrafficSysManager.ISysTrafficListener> sysTrafficListeners = new CopyOnWriteArrayList<>();

    public final List<TrafficBgSysManager.ISysTrafficListener> bgSysTrafficListeners = new CopyOnWriteArrayList<>();

    /**
     * The checks are separate ifs, not else-if, so one object that implements, say, both
     * OnTrafficReportListener and OnTraceReportListener goes into both lists. There is no
     * duplicate check, so adding the same object twice stores it twice in each matching list.
     */
    public void addListener(MetricsTrafficListener listener) {
        if (listener instanceof OnTrafficInterceptedListener) {
            getInterceptedListeners().add((OnTrafficInterceptedListener) listener);
        }
        if (listener instanceof OnTrafficReportListener) {
            reportListeners.add((OnTrafficReportListener) listener);
        }
        if (listener instanceof BgURLDetailTrafficTrace) {
            getTrafficListeners().add((BgURLDetailTrafficTrace) listener);
        }
        if (listener instanceof OnTraceReportListener) {
            getTraceReportListeners().add((OnTraceReportListener) listener);
        }
        if (listener instanceof TrafficInterceptedManager.ITrafficInterceptedListener) {
            getInterceptedManagerListeners().add((TrafficInterceptedManager.ITrafficInterceptedListener) listener);
        }
        if (listener instanceof TrafficSysManager.ISysTrafficListener) {
            getSysTrafficListeners().add((TrafficSysManager.ISysTrafficListener) listener);
        }

        // TrafficSysManager.ISysTrafficListener and TrafficBgSysManager.ISysTrafficListener share
        // a simple name but are different nested types, so each gets its own check and list.
        if (listener instanceof TrafficBgSysManager.ISysTrafficListener) {
            getBgSysTrafficListeners().add((TrafficBgSysManager.ISysTrafficListener) listener);
        }
    }


    /**
     * List.remove(Object) drops only the first element equal to the argument. A listener added
     * twice therefore needs two calls to remove. A listener that was never added leaves the lists
     * unchanged.
     */
    public void removeListener(MetricsTrafficListener listener) {
        if (listener instanceof OnTrafficInterceptedListener) {
            getInterceptedListeners().remove(listener);
        }
        if (listener instanceof OnTrafficReportListener) {
            reportListeners.remove(listener);
        }
        if (listener instanceof BgURLDetailTrafficTrace) {
            getTrafficListeners().remove(listener);
        }
        if (listener instanceof OnTraceReportListener) {
            getTraceReportListeners().remove(listener);
        }
        if (listener instanceof TrafficInterceptedManager.ITrafficInterceptedListener) {
            getInterceptedManagerListeners().remove(listener);
        }

        if (listener instanceof TrafficSysManager.ISysTrafficListener) {
            getSysTrafficListeners().remove(listener);
        }

        if (listener instanceof TrafficBgSysManager.ISysTrafficListener) {
            getBgSysTrafficListeners().remove(listener);
        }
    }

    public static TrafficListenerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Each getter returns the live list, not a copy, so any change made through it changes the
     * registry itself.
     */
    public final List<OnTrafficInterceptedListener> getInterceptedListeners() {
        return interceptedListeners;
    }

    public final List<TrafficBgSysManager.ISysTrafficListener> getBgSysTrafficListeners() {
        return bgSysTrafficListeners;
    }

    public final List<TrafficSysManager.ISysTrafficListener> getSysTrafficListeners() {
        return sysTrafficListeners;
    }

    public final List<TrafficInterceptedManager.ITrafficInterceptedListener> getInterceptedManagerListeners() {
        return interceptedManagerListeners;
    }

    public final List<BgURLDetailTrafficTrace> getTrafficListeners() {
        return trafficListeners;
    }

    public final List<OnTraceReportListener> getTraceReportListeners() {
        return traceReportListeners;
    }
}
