/*
 * Keeps a self-reposting Choreographer frame callback running while the app is in the foreground.
 * Each frame time is stored and passed to every FrameListener. The constructor looks up the
 * Choreographer in a task on ThreadHelper, then registers for AppBus foreground and background
 * events and posts the first callback if the app is already in the foreground. The foreground and
 * registered flags link the AppBus listeners to doFrame: onBackground only clears foreground, and
 * the loop stops when the next doFrame declines to repost.
 */
package com.meituan.metrics;

import android.view.Choreographer;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.ThreadHelper;
import com.meituan.android.common.metricx.utils.ExceptionLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frame Callback 管理器
 * 内部进行前后台判断
 */
public class FrameCallbackManager implements Choreographer.FrameCallback, AppBus.OnBackgroundUIListener, AppBus.OnForegroundUIListener {

    public volatile static FrameCallbackManager instance;
    /**
     * Static and volatile so any thread can read the latest frame time in nanoseconds. It stays 0
     * until the first frame arrives.
     */
    public volatile static long lastFrameTime;
    public Choreographer choreographer;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while doFrame iterates, because each
     * loop walks a snapshot without ConcurrentModificationException.
     */
    public List<FrameListener> listeners = new CopyOnWriteArrayList<>();
    public boolean foreground;
    public boolean registered = false;

    public static FrameCallbackManager getInstance() {
        if (instance == null) {
            synchronized (FrameCallbackManager.class) {
                if (instance == null) {
                    instance = new FrameCallbackManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        lastFrameTime = frameTimeNanos;
        for (FrameListener listener : listeners) {
            listener.doFrame(frameTimeNanos);
        }

        // Reposting here keeps the loop alive. After onBackground, at most the frame already
        // posted still runs, and then the loop stops until onForeground posts again.
        if (foreground && registered) {
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    public void onForeground() {
        foreground = true;
        // Without the registered check, a foreground event arriving before the Choreographer
        // lookup finished would dereference a null choreographer.
        if (registered) {
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    public void onBackground() {
        foreground = false;
    }

    public static long getLastFrameTime() {
        return lastFrameTime;
    }

    public FrameCallbackManager() {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run () {
                try {
                    choreographer = Choreographer.getInstance();
                } catch (Throwable e) {
                    ExceptionLogger.getInstance().log("MetricsFrameCallbackManager <init> failed, return!",e);
                }

                // If the lookup threw, registered stays false and no AppBus listeners are added,
                // so frames are never delivered.
                if (choreographer == null) return;
                registered = true;

                foreground = AppBus.getInstance().isForeground();
                AppBus.getInstance().registerBackgroundUIListener(FrameCallbackManager.this);
                AppBus.getInstance().registerForegroundUIListener(FrameCallbackManager.this);
                if (foreground) {
                    choreographer.postFrameCallback(FrameCallbackManager.this);
                }
            }
        });

    }

    /**
     * @return 是否在前台
     */
    public boolean isForeground() {
        return foreground;
    }

    public void addListener(FrameListener listener) {
        // Null listeners are ignored, but a listener added twice is called twice per frame.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(FrameListener listener) {
        listeners.remove(listener);
    }


    public interface FrameListener {
        /**
         * 每帧回调
         *
         * @param frameTimeNanos 帧时间（纳秒）
         */
        void doFrame(long frameTimeNanos);
    }
}
