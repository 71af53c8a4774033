/*
 * Times a native touch response from the ACTION_UP event to a frame drawn afterwards and hands
 * both ends to ResponseLaggyDispatcher. The touch observer records the UP event's time and the
 * activity hash, dispatches the start, then posts postFrameRunnable to the main handler. That
 * runnable schedules reportRunnable for a coming frame. Below API 31 this goes through a
 * reflective Choreographer.postCallback into CALLBACK_LAST; otherwise, or once reflection has
 * failed, it goes through two chained frame callbacks. reportRunnable dispatches the end with the
 * start timestamp, so the listener rebuilds the same id, then resets responseStartTime to -1 so
 * the next touch can be tracked.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.meituan.metrics.view.event.ResponseViewTracker;
import com.meituan.metrics.view.event.TouchBreadcrumbRecorder;
import com.meituan.metrics.window.callback.TouchEventObserver;
import com.meituan.metrics.window.callback.WindowCallbackManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TouchResponseTracker {

    /**
     * Token passed with the reflective postCallback; toString gives it a readable name.
     */
    public static final Object FRAME_CALLBACK_TOKEN = new Object() {
        @Override
        public String toString() {
            return "FRAME_CALLBACK_TOKEN";
        }
    };
    public final Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports only while a start is recorded and the hash is positive; resetting to -1
            // ends the single tracking in progress.
            if (responseStartTime > 0 && activityHash > 0) {
                ResponseLaggyDispatcher.getInstance().dispatchNativeResponseEnd(activityHash, responseStartTime);
                // 上报即置空
                responseStartTime = -1;
            }
        }
    };
    /**
     * Ui线程事件开始耗时
     */
    public long responseStartTime = -1;
    /**
     * 当前页面唯一标识
     */
    public int activityHash = -1;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final TouchEventObserver touchCallback = new TouchEventObserver() {
        @Override
        public void onDispatchTouchEvent(@Nullable Activity activity, MotionEvent event) {
            // Only ACTION_UP starts tracking, stamped with the event's own time, which uses the
            // uptimeMillis clock that ResponseDelayListener subtracts from.
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                startTracking(activity, event.getEventTime());
            }
        }

        @Override
        public void afterDispatchTouchEvent(@Nullable Activity activity, MotionEvent event) {
            // Every dispatched event goes to the breadcrumb recorder, which later separates a move
            // from a click; UP events are also recorded for the touch info attached to reports.
            TouchBreadcrumbRecorder.getInstance().record(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ResponseViewTracker.getInstance().recordEvent(activity, event, "response_view_event");
            }
        }
    };

    public final Choreographer.FrameCallback repostFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Posting from inside a frame callback defers reportFrameCallback to the following
            // frame, so the report runs one frame after the one that was pending.
            Choreographer.getInstance().postFrameCallback(reportFrameCallback);
        }
    };

    public final Choreographer.FrameCallback reportFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            reportRunnable.run();
        }
    };

    /**
     * Once set, every later run skips reflection.
     */
    public boolean fallbackEnabled = false;

    public final Runnable postFrameRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Android S 及以上，或反射调用失败过时，改用两次 postFrameCallback
                if (Build.VERSION.SDK_INT >= 31
                        || fallbackEnabled) {
                    Choreographer.getInstance().postFrameCallback(repostFrameCallback);
                } else {
                    /*
                     * Android S 以下通过反射 postCallback 到 CALLBACK_LAST
                     */
                    if (postCallbackMethod == null) {
                        Class<?> clz = Choreographer.getInstance().getClass();
                        postCallbackMethod = clz.getDeclaredMethod(
                                "postCallback", int.class, Runnable.class, Object.class);
                        postCallbackMethod.setAccessible(true);
                    }
                    // -1 marks the constant as not yet read; both lookups are cached after the
                    // first success.
                    if (lastCallbackType < 0) {
                        Class<?> clz = Choreographer.getInstance().getClass();
                        Field field = clz.getDeclaredField("CALLBACK_LAST");
                        field.setAccessible(true);
                        lastCallbackType = (int) field.get(Choreographer.getInstance());
                    }
                    postCallbackMethod.invoke(Choreographer.getInstance(), lastCallbackType, reportRunnable, FRAME_CALLBACK_TOKEN);
                }
            } catch (Exception e) {
                // Any reflection failure falls back to frame callbacks for this touch and for all
                // later ones, and clears the cached lookups.
                Choreographer.getInstance().postFrameCallback(repostFrameCallback);
                fallbackEnabled = true;
                postCallbackMethod = null;
                lastCallbackType = -1;
                e.printStackTrace();
            }
        }
    };
    public Method postCallbackMethod;
    public int lastCallbackType = -1;

    /**
     * 开始跟踪一次 touch 响应，Ui 线程开始执行
     *
     * @param activity  当前 Ui 页面
     * @param startTime touch 事件发生时间
     */
    @UiThread
    public final void startTracking(@Nullable Activity activity, long startTime) {
        if (responseStartTime != -1) {
            // 已在跟踪中则忽略，避免重复记录
            return;
        }
        if (activity == null) {
            // 如果没有 Activity，会丢弃掉此次事件
            return;
        }
        // responseStartTime stays set until reportRunnable clears it, so touches that arrive in
        // between are ignored.
        responseStartTime = startTime;
        activityHash = activity.hashCode();
        ResponseLaggyDispatcher.getInstance().dispatchNativeResponseStart(activityHash, startTime);
        // 主线程处理完当前消息后，再通过 Choreographer 回调上报结束
        mainHandler.post(postFrameRunnable);
    }

    public void registerTouchCallback(Activity activity) {
        // Attaches the shared touchCallback to this activity's window callback; the same observer
        // instance serves every activity.
        WindowCallbackManager.getInstance().addTouchListener(activity, touchCallback);
    }
}
