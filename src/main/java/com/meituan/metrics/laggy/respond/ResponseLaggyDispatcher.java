/*
 * Forwards response hook calls to the registered listeners, passing each call only to listeners
 * whose isEnable is true at that moment, and drives page and touch tracking from activity
 * lifecycle events. The single instance is created lazily. Its constructor registers
 * RespondLaggyListener and ResponseDelayListener and, only if one of them is enabled at that time,
 * creates the TouchResponseTracker and subscribes to lifecycle and background events. On resume it
 * reports page entry and hooks touch tracking into the activity. On background it asks
 * RespondLaggyListener to report and clears ResponseDelayListener's pending data.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.metrics.laggy.respond.model.JsPageInfo;
import com.meituan.metrics.lifecycle.ActivityLifecycleListener;
import com.meituan.metrics.lifecycle.ActivityLifecycleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户操作反应慢、卡检测  [数据汇总分发]
 *
 * 1.从各个 Hook 点汇总数据并进行分发。
 * 2.Data 收集的 Hook 埋点集中反映到这里，然后分发给各个监听器。
 * [Emphasis] 只负责分发，不负责具体的指标数据计算和上报；
 */
public final class ResponseLaggyDispatcher implements ActivityLifecycleListener, AppBus.OnBackgroundUIListener {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile ResponseLaggyDispatcher instance;
    /**
     * 集合上报所有的监听器列表；
     */
    public final List<BaseResponseListener> listeners = new ArrayList<>();
    /**
     * 是否整体启用了响应检测的，也就是能否监听到 touch 事件
     */
    public final boolean enabled;
    /**
     * touch 监听器全局只有一个
     */
    public final TouchResponseTracker tracker;

    public ResponseLaggyDispatcher() {
        // 注册监听器
        listeners.add(RespondLaggyListener.getInstance());
        listeners.add(ResponseDelayListener.getInstance());

        // Computed once; since enabled and tracker are final, a listener enabled only after
        // construction gets no lifecycle registration or tracker from this instance.
        enabled = hasEnabledListener();

        // 如果该数据指标收集能力有一个 Listener 可用，则启用整个系统
        if (enabled) {
            tracker = new TouchResponseTracker();
            // 监听 Activity 生命周期和前后台切换
            ActivityLifecycleManager.getInstance().register(this);
            AppBus.getInstance().registerBackgroundUIListener(this, false);
        } else {
            tracker = null;
        }
    }

    public static ResponseLaggyDispatcher getInstance() {
        if (instance == null) {
            synchronized (ResponseLaggyDispatcher.class) {
                if (instance == null) {
                    instance = new ResponseLaggyDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Every dispatch method checks isEnable per listener on each call, so a listener switched off
     * later stops receiving calls without being removed.
     */
    public void dispatchJsResponseEnd(int identifier, long endTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onJsResponseEnd(identifier, endTime);
            }
        }
    }

    public void dispatchJsResponseStart(int identifier, long startTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onJsResponseStart(identifier, startTime);
            }
        }
    }

    public void dispatchNativeResponseEnd(int identifier, long endTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onNativeResponseEnd(identifier, endTime);
            }
        }
    }

    public void dispatchNativeResponseStart(int identifier, long startTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onNativeResponseStart(identifier, startTime);
            }
        }
    }

    public void dispatchEnterJsPage(int identifier, JsPageInfo params) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onEnterJsPage(identifier, params);
            }
        }
    }

    public final void dispatchEnterNativePage(Activity activity) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                // activity.hashCode() serves as the page's unique id.
                listener.onEnterNativePage(activity, activity.hashCode());
            }
        }
    }

    public void dispatchMscResponseEnd(long startTime, long endTime, Map<String, Object> contextData) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onMscResponseEnd(startTime, endTime, contextData);
            }
        }
    }

    public void dispatchMscResponseStart(String startType, long startTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnable()) {
                listener.onMscResponseStart(startType, startTime);
            }
        }
    }

    public final boolean hasEnabledListener() {
        boolean hasEnabled = false;
        for (BaseResponseListener listener : listeners) {
            // |= evaluates every listener's isEnable without short-circuiting.
            hasEnabled |= listener.isEnable();
        }
        return hasEnabled;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 如果处于开启状态
        if (activity != null && hasEnabledListener()) {
            dispatchEnterNativePage(activity);
            if (tracker != null) {
                // 标记本次 Activity 可能会产生 touch 事件
                tracker.registerTouchCallback(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onBackground() {
        RespondLaggyListener.getInstance().triggerReport();
        // 切后台时清空未结束的响应数据
        ResponseDelayListener.getInstance().clearAll();
    }

    /**
     * Reflects the state at construction, not the current isEnable values.
     */
    public boolean isTrackingEnabled() {
        return enabled;
    }
}
