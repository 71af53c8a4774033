/*
 * Measures how long a user-triggered response takes on the current page and reports each duration,
 * or the timeout value when no end arrives in time. Page-entry callbacks set pageName, pageEnabled
 * and activityRef, and start callbacks read that shared state. Each start builds an id from its
 * timestamp plus a per-type bit, parks a ResponseEvent in pendingResponses and schedules a delayed
 * message carrying that id. The matching end callback cancels the message, removes the event and
 * reports it; otherwise ResponseTimeoutHandler calls onTimeout on the metrics looper. Reporting is
 * posted to that same handler, so dispatch and log building run on its thread.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.babel.BabelClient;
import com.meituan.android.common.kitefly.ExceptionReporter;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.config.MetricsConfigManager;
import com.meituan.metrics.laggy.respond.model.JsPageInfo;
import com.meituan.metrics.laggy.respond.model.ResponseEvent;
import com.meituan.metrics.util.PageUtils;
import com.meituan.metrics.util.thread.MetricsThreadManager;
import com.meituan.metrics.view.event.ResponseViewTracker;
import com.meituan.metrics.view.event.TouchBreadcrumb;
import com.meituan.metrics.view.event.TouchBreadcrumbRecorder;
import com.meituan.metrics.window.callback.OnTouchEventListener;
import com.meituan.metrics.window.callback.WindowCallbackManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 基于页面检测响应 有效、超时 时长的监听器；
 * -- 仅在开关开启，且当前页面是监听页面时，才汇总对应的响应耗时指标数据。
 */

public final class ResponseDelayListener extends BaseResponseListener {
    /**
     * 日志标记
     */
    public static String TAG = "Response";
    /**
     * 全局单例
     */
    public static final ResponseDelayListener INSTANCE = new ResponseDelayListener();
    /**
     * 默认关闭，通过 setConfig 设置
     */
    public static boolean enabled;
    /**
     * 默认 3s 的超时值
     */
    public static int timeoutMillis = 3000;
    /**
     * 当前 Page 的 ActivityRef 弱引用
     */
    public WeakReference<Activity> activityRef;
    /**
     * 页面名称
     */
    public String pageName = "";
    /**
     * 当前页面是否开启检测
     */
    public boolean pageEnabled;

    /**
     * 进行中的响应事件，等待结束或超时
     */
    public final Map<Integer, ResponseEvent> pendingResponses = new ConcurrentHashMap<>();

    /**
     * mrn/js 页面相关信息
     */
    public final Map<Integer, JsPageInfo> jsPageInfos = new ConcurrentHashMap<>();

    /**
     * Picasso page info keyed by pageId, filled by onEnterPicassoJsPage and read when a Picasso
     * response starts; clearAll empties it.
     */
    public final Map<Integer, JsPageInfo> picassoPageInfos = new ConcurrentHashMap<>();

    /**
     * 保证超时发生时仍能报出本次数据
     */
    public final Handler timeoutHandler;

    /**
     * Receives errors thrown while copying an event's context data in reportResponse, with the
     * tags built by reportError.
     */
    public final ExceptionReporter delayMonitor;

    /**
     * The timeout handler is bound to the looper from MetricsThreadManager, so timeout handling
     * and reporting run there and not on the caller's thread.
     */
    public ResponseDelayListener() {
        timeoutHandler = new ResponseTimeoutHandler(MetricsThreadManager.getInstance().getLooper());
        delayMonitor = new ExceptionReporter("ResponseDelayMonitor", 1, 60000L);
    }

    /**
     * 获取全局单例
     */
    public static ResponseDelayListener getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the static switch and timeout. scheduleTimeout reads timeoutMillis when it posts, so a
     * new value delays only later starts, while onTimeout reports whatever value it holds when a
     * message fires.
     */
    public static void setConfig(boolean enabled, int timeout) {
        ResponseDelayListener.enabled = enabled;
        ResponseDelayListener.timeoutMillis = timeout;
    }

    /**
     * The dispatch methods in ResponseLaggyDispatcher check this before every forward, so calls
     * stop arriving as soon as enabled turns false.
     */
    @Override
    public boolean isEnable() {
        return enabled;
    }

    /**
     * Copies the event's identifying fields into string tags, with responseTime converted by
     * String.valueOf, so the error report points to the page and tech stack that produced it.
     */
    public void reportError(Throwable t, ResponseEvent responseEvent) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("pageName", responseEvent.pageName);
        tags.put("techStack", responseEvent.techStack);
        tags.put("responseTime", String.valueOf(responseEvent.responseTime));
        tags.put("gatherSource", responseEvent.gatherSource);
        tags.put("pageBundle", responseEvent.pageBundle);
        tags.put("pageNickname", responseEvent.pageNickname);
        delayMonitor.report(t, tags);
    }

    /**
     * uniqueId is not used; page state comes only from the activity.
     */
    @Override
    public void onEnterNativePage(Activity activity, int uniqueId) {
        // 检测未开启时不处理
        if (!enabled) {
            return;
        }
        handleEnterPage(activity);
    }

    /**
     * Only stores the page info for lookup by pageId; pageName and pageEnabled still come from the
     * hosting activity.
     */
    @Override
    public void onEnterJsPage(int pageId, JsPageInfo params) {
        Logger.getInstance().log(TAG, "onEnterJsPage", enabled, pageEnabled, params.getMrnName());
        if (!enabled) {
            return;
        }
        jsPageInfos.put(pageId, params);
    }

    @Override
    public void onEnterPicassoJsPage(int pageId, JsPageInfo params) {
        Logger.getInstance().log(TAG, "onEnterPicassoJsPage", enabled, pageEnabled, params.getPicassoId());
        if (!enabled) {
            return;
        }
        picassoPageInfos.put(pageId, params);
    }

    @Override
    public void onJsResponseStart(int pageId, long startTime) {
        Logger.getInstance().log(TAG, "onJsResponseStart", pageName, startTime, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        // Type 3 marks JS responses; onJsResponseEnd finds this entry only when it rebuilds the id
        // with the same type and the same timestamp value.
        int responseId = buildResponseId(startTime, 3);
        ResponseEvent event = new ResponseEvent(startTime, pageName, "mrn",
                activityRef != null ? activityRef.get() : null, "response", "js");
        event.contextData = PageUtils.getPageTags(activityRef != null ? activityRef.get() : null, "response");
        // When no info was stored for this pageId the event keeps only the page tags; contextData
        // is created here only if getPageTags left it null.
        JsPageInfo pageStyleInfo = jsPageInfos.get(pageId);
        if (pageStyleInfo != null) {
            if (event.contextData == null) {
                event.contextData = new HashMap<>();
            }
            event.contextData.put("mrn_name", pageStyleInfo.getMrnName());
            event.contextData.put("mrn_biz", pageStyleInfo.getMrnBiz());
            event.contextData.put("mrn_component", pageStyleInfo.getMrnComponent());
            event.contextData.put("mrn_bundle_version", pageStyleInfo.getMrnBundleVersion());
        }
        // A second start with the same timestamp and type replaces the earlier pending event under
        // the same id.
        pendingResponses.put(responseId, event);
        scheduleTimeout(responseId);
    }

    @Override
    public void onJsResponseEnd(int pageId, long endTime) {
        Logger.getInstance().log(TAG, "onJsResponseEnd", pageName, endTime);
        // id 仅保留时间的低 30 位
        int responseId = buildResponseId(endTime, 3);
        // If the timeout already fired, remove finds nothing and this end is ignored, so each
        // pending event is reported once.
        cancelTimeout(responseId);
        ResponseEvent event = pendingResponses.remove(responseId);
        if (event == null) {
            return;
        }
        // The duration runs from the stored start to the clock reading when this call arrives;
        // e.g. a start at 10000 and a call at 10450 reports 450.
        event.responseTime = SystemClock.uptimeMillis() - event.startTime;
        reportResponse(event);
    }

    @Override
    public void onNativeResponseStart(int pageId, long startTime) {
        Logger.getInstance().log(TAG, "onNativeResponseStart", pageName, startTime, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        // Type 6 keeps native ids apart from other types with the same start time;
        // TouchResponseTracker passes the touch event time both here and to the end call.
        int responseId = buildResponseId(startTime, 6);
        ResponseEvent event = new ResponseEvent(startTime, pageName, "native",
                activityRef != null ? activityRef.get() : null, "response", "native");
        event.contextData = PageUtils.getPageTags(activityRef != null ? activityRef.get() : null, "response");
        pendingResponses.put(responseId, event);
        scheduleTimeout(responseId);
    }

    @Override
    public void onNativeResponseEnd(int pageId, long endTime) {
        Logger.getInstance().log(TAG, "onNativeResponseEnd", pageName, endTime);
        int responseId = buildResponseId(endTime, 6);
        cancelTimeout(responseId);
        ResponseEvent event = pendingResponses.remove(responseId);
        if (event == null) {
            return;
        }
        event.responseTime = SystemClock.uptimeMillis() - event.startTime;
        reportResponse(event);
    }

    @Override
    public void onPicassoJsResponseStart(int pageId, long timeStamp) {
        Logger.getInstance().log(TAG, "onPicassoJsResponseStart", pageName, timeStamp, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        // Type 4 marks Picasso ids, and onPicassoJsResponseEnd must use the same type to match.
        int responseId = buildResponseId(timeStamp, 4);
        ResponseEvent event = new ResponseEvent(timeStamp, pageName, "picasso",
                activityRef != null ? activityRef.get() : null,
                "response", "js");
        event.contextData = PageUtils.getPageTags(activityRef != null ? activityRef.get() : null, "response");
        JsPageInfo picassoPageInfo = picassoPageInfos.get(pageId);
        if (picassoPageInfo != null) {
            if (event.contextData == null) {
                event.contextData = new HashMap<>();
            }
            event.contextData.put("picassoId", picassoPageInfo.getPicassoId());
            event.contextData.put("jsVersion", picassoPageInfo.getJsVersion());
            event.contextData.put("divaVersion", picassoPageInfo.getDivaVersion());
        }
        pendingResponses.put(responseId, event);
        scheduleTimeout(responseId);
    }

    @Override
    public void onPicassoJsResponseEnd(int pageId, long timeStamp) {
        Logger.getInstance().log(TAG, "onPicassoJsResponseEnd", pageName, timeStamp);
        int responseId = buildResponseId(timeStamp, 4);
        cancelTimeout(responseId);
        ResponseEvent event = pendingResponses.remove(responseId);
        if (event == null) {
            return;
        }
        event.responseTime = SystemClock.uptimeMillis() - event.startTime;
        reportResponse(event);
    }

    @Override
    public void onMscResponseStart(String renderType, long startTime) {
        Logger.getInstance().log(TAG, "onMscResponseStart", pageName, startTime, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        // Type 5 is shared by all MSC starts; forceEndMscResponses rebuilds this id from
        // event.startTime to cancel the timeout.
        int responseId = buildResponseId(startTime, 5);
        ResponseEvent event = new ResponseEvent(startTime, pageName, renderType,
                activityRef != null ? activityRef.get() : null,
                "response", "js");
        // isMsc is what lets forceEndMscResponses pick these events out of pendingResponses.
        event.isMsc = true;
        event.contextData = PageUtils.getPageTags(activityRef != null ? activityRef.get() : null, "response");
        if (event.contextData == null) {
            event.contextData = new HashMap<>();
        }
        event.contextData.put("render_type", renderType);
        pendingResponses.put(responseId, event);
        scheduleTimeout(responseId);
    }

    @Override
    public void onMscResponseEnd(long startTime, long endTime, Map<String, Object> result) {
        Logger.getInstance().log(TAG, "onMscResponseEnd", pageName, startTime);
        // A startTime of Long.MAX_VALUE is treated as a signal to end every pending MSC response
        // at once, not as a timestamp.
        if (startTime == Long.MAX_VALUE) {
            forceEndMscResponses(endTime, result);
            return;
        }
        int responseId = buildResponseId(startTime, 5);
        cancelTimeout(responseId);
        ResponseEvent event = pendingResponses.remove(responseId);
        if (event == null) {
            return;
        }
        // Caller-supplied entries are merged into contextData and overwrite keys of the same name,
        // such as render_type.
        if (result != null) {
            if (event.contextData == null) {
                event.contextData = new HashMap<>();
            }
            event.contextData.putAll(result);
        }
        // Unlike the other end callbacks, the duration comes from the passed endTime and not the
        // clock; e.g. start 2000 and end 2350 give 350.
        event.responseTime = endTime - event.startTime;
        reportResponse(event);
    }

    /**
     * 1.生成触屏事件到处理结束的唯一标识
     * 2.取事件开始时间的低 30 位
     * 3.再加上 1 << (methodType + 10) 区分事件类型
     *
     * @param startTime  事件开始时间
     * @param methodType 事件类型
     * @return 事件 id
     */
    public final int buildResponseId(long startTime, int methodType) {
        // Masking keeps startTime modulo 2^30, and adding 1 << (methodType + 10) tags the type;
        // e.g. startTime 5000 with methodType 3 gives 5000 + 8192 = 13192, and with methodType 6
        // gives 5000 + 65536 = 70536. The sum stays below 2^30 + 2^16, so it fits in an int.
        return ((int) (startTime & ((1L << 30) - 1))) + (1 << (methodType + 10));
    }

    /**
     * 启动响应检测超时
     *
     * @param responseId 超时标记
     */
    public final void scheduleTimeout(int responseId) {
        // Message.obtain(handler) sets the target, and what carries the id, so cancelTimeout can
        // remove the message by value and handleMessage can pass the id to onTimeout.
        Message timeout = Message.obtain(timeoutHandler);
        timeout.what = responseId;
        timeoutHandler.sendMessageDelayed(timeout, timeoutMillis);
    }

    /**
     * 取消响应检测超时
     *
     * @param responseId 超时标记
     */
    public final void cancelTimeout(int responseId) {
        // Removes every queued message with this what, so repeated schedules for the same id are
        // all cleared.
        timeoutHandler.removeMessages(responseId);
    }

    /**
     * 触发超时
     *
     * @param responseId 超时标记
     */
    public final void onTimeout(int responseId) {
        // Removing first means a late end callback for this id finds nothing; the reported
        // duration is the configured timeout, not the elapsed time.
        ResponseEvent event = pendingResponses.remove(responseId);
        if (event == null) {
            return;
        }
        event.responseTime = timeoutMillis;
        reportResponse(event);
    }

    public final void forceEndMscResponses(long endTime, Map<String, Object> result) {
        // The ConcurrentHashMap entry-set iterator supports remove while other threads change the
        // map; events that are not MSC stay pending.
        Iterator<Map.Entry<Integer, ResponseEvent>> iterator = pendingResponses.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ResponseEvent> entry = iterator.next();
            ResponseEvent value = entry.getValue();
            if (!value.isMsc) {
                continue;
            }
            // remove 当前 MSC 事件，并取消超时
            iterator.remove();
            int responseId = buildResponseId(value.startTime, 5);
            cancelTimeout(responseId);
            // 确保 ContextData 有值
            if (value.contextData == null) {
                value.contextData = new HashMap<>();
            }
            // putAll 完善可能的值
            if (result != null) {
                value.contextData.putAll(result);
            }
            // 上报强制结束事件，并标记
            value.contextData.put("mscForceEnd", true);
            // Each forced event gets endTime minus its own start, so MSC events ended together
            // share one endTime.
            value.responseTime = endTime - value.startTime;
            reportResponse(value);
        }
    }

    public void handleEnterPage(Activity activity) {
        // activity must be non-null here, because its class name is read before any check.
        pageName = PageUtils.getPageName(activity, activity.getClass().getName());
        // pageName 为空时挂载一个 touch 监听，在本 Activity 内第一个 touch 事件到来时再取一次 pageName
        if (TextUtils.isEmpty(pageName)) {
            pageEnabled = false;
            WindowCallbackManager.getInstance().addTouchListener(activity, new OnTouchEventListener() {
                @Override
                public void onDispatchTouchEvent(@Nullable Activity activity, MotionEvent ev) {
                    // The check repeats inside the listener so only the first touch after an empty
                    // name resolves it; later touches leave pageName alone.
                    if (TextUtils.isEmpty(pageName)) {
                        pageName = PageUtils.resolvePageName(activity, activity.getClass().getName());
                        // pageEnabled stays false until this runs, so start callbacks that arrive
                        // before the first touch are dropped.
                        pageEnabled = MetricsConfigManager.getInstance().isResponsePageEnabled(pageName);
                        Logger.getInstance().log(TAG, "dispatchTouchEvent", pageName, pageEnabled);
                    }
                }
            });
        } else {
            // 若第一时间进来就能确认 pageName 生成，则根据本 pageName 刷新 enable 标记
            pageEnabled = MetricsConfigManager.getInstance().isResponsePageEnabled(pageName);
            Logger.getInstance().log(TAG, "enterPage", pageName, pageEnabled);
        }
        // activityRef is replaced on every entry, even while pageName is still empty, so later
        // start callbacks read this activity.
        activityRef = new WeakReference<>(activity);
    }

    public final void reportResponse(ResponseEvent event) {
        // Null events and events failing isValid are dropped without posting anything.
        if (event == null || !event.isValid()) {
            return;
        }
        Logger.getInstance().log(TAG, "reportResponseAsync", event);
        // Posting to timeoutHandler moves dispatch and logging onto the metrics looper, off the
        // caller's thread.
        timeoutHandler.post(new Runnable() {
            @Override
            public void run() {
                MetricsManager.getInstance().getEventDispatcher().dispatch(event);
                Map<String, Object> cacheContext = null;
                try {
                    // The context map is copied so the tags added below do not change
                    // event.contextData after dispatch; if copying throws, the error is reported
                    // and tags start from an empty map.
                    if (event.contextData == null) {
                        cacheContext = new HashMap<>();
                    } else {
                        cacheContext = new HashMap<>(event.contextData);
                    }
                } catch (Throwable e) {
                    reportError(e, event);
                }
                final Map<String, Object> tags = cacheContext == null ? new HashMap<String, Object>() : cacheContext;
                tags.put("techStack", event.techStack);
                tags.put("pageName", event.pageName);
                tags.put("gatherSource", event.gatherSource);
                tags.put("pageBundle", event.pageBundle);
                tags.put("pageNickname", event.pageNickname);

                if (MetricsConfigManager.getInstance().isTouchInfoEnabled()) {
                    // 附带 touch 信息
                    JSONObject touchCacheJson = ResponseViewTracker.getInstance().getTouchInfo();
                    // touchInfo and touchType are added only when the tracker returned a non-empty
                    // JSON object; touchType is "move" or "click" depending on the last
                    // breadcrumb.
                    if (touchCacheJson != null && touchCacheJson.length() > 0) {
                        tags.put("touchInfo", touchCacheJson);
                        TouchBreadcrumb breadCrumb = TouchBreadcrumbRecorder.getInstance().getLastBreadcrumb();
                        if (breadCrumb != null) {
                            String touchType = breadCrumb.isMove ? "move" : "click";
                            tags.put("touchType", touchType);
                        }
                        Logger.getInstance().log(TAG, "responseViewJson", touchCacheJson);
                    }
                }

                // The logged value is the duration in milliseconds, and the optional tags carry
                // the page and context fields collected above.
                Log.Builder builder = new Log.Builder("")
                        .value(event.responseTime)
                        .tag("metricx.response.duration")
                        .reportChannel("m0")
                        .lv4LocalStatus(true);
                builder.optional(tags);
                BabelClient.log(builder.build());
            }
        });
    }

    /**
     * 重置所有的数据；
     */
    public void clearAll() {
        // Queued timeout messages are not removed here; when they fire, onTimeout finds no event
        // and returns.
        pendingResponses.clear();
        jsPageInfos.clear();
        picassoPageInfos.clear();
    }

    public static class ResponseTimeoutHandler extends Handler {
        public ResponseTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Logger.getInstance().log(TAG, "ResponseTimeoutHandler", msg.what);
            // The message is resolved through the singleton, so timeouts always act on INSTANCE's
            // pendingResponses.
            ResponseDelayListener.getInstance().onTimeout(msg.what);
        }
    }
}
