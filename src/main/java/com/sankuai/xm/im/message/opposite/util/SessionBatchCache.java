/*
 * Collects items per session and hands them over in one batch after a delay. Callers add items
 * with addAndSchedule, which appends to the session's bucket and either creates a delayed flush
 * task or refreshes the existing one. When the task runs, flush removes every bucket at once,
 * passes them to onFlush, and reschedules itself if items arrived meanwhile. All reads and writes
 * of the buckets and the task go through methods synchronized on this object, while onFlush runs
 * without that lock.
 */
package com.sankuai.xm.im.message.opposite.util;

import com.sankuai.xm.base.trace.RefreshableTask;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceUtil;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 通用的按session批次缓存
 */
public abstract class SessionBatchCache<S> {

    /**
     * Lists in this map are owned by the cache until takePending removes them.
     */
    public HashMap<SessionId, List<S>> pendingMessages;

    public RefreshableTask flushTask;

    public long delayMillis;

    public SessionBatchCache(long delayMillis) {
        pendingMessages = new HashMap<>();
        this.delayMillis = delayMillis;
        flushTask = null;
    }

    /**
     * Two separately locked steps; a flush may run between them, and the scheduled task then finds
     * the items already gone.
     */
    public void addAndSchedule(SessionId sessionId, List<S> messages) {
        addToCache(sessionId, messages);
        scheduleFlush();
    }

    public final synchronized void addToCache(SessionId sessionId, List<S> messages) {
        if (sessionId == null || messages == null) {
            return;
        }
        // Appends without removing duplicates; callers wanting that run filterNew first.
        if (pendingMessages.containsKey(sessionId)) {
            pendingMessages.get(sessionId).addAll(messages);
        } else {
            List<S> messageBag = new ArrayList<>();
            messageBag.addAll(messages);
            pendingMessages.put(sessionId, messageBag);
        }
    }

    public final synchronized void cancelFlush() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    /**
     * Compares with equals() against the pending bucket: pending [a, b] and input [b, c] give [c].
     * A null argument or no bucket returns the input list itself.
     */
    public synchronized List<S> filterNew(SessionId sessionId, List<S> messages) {
        if (sessionId == null || messages == null) {
            return messages;
        }
        if (pendingMessages.containsKey(sessionId)) {
            List<S> messageBag = pendingMessages.get(sessionId);
            List<S> newMessages = new ArrayList<>();
            for (S m : messages) {
                if (!messageBag.contains(m)) {
                    newMessages.add(m);
                }
            }
            return newMessages;
        } else {
            return messages;
        }
    }

    /**
     * 是否还有待处理的数据
     */
    public final synchronized boolean hasPending() {
        for (SessionId sessionId : pendingMessages.keySet()) {
            List<S> bag = pendingMessages.get(sessionId);
            if (bag != null) {
                if (bag.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void flush() {
        // Clears the task field so the hasPending check below creates a fresh task instead of
        // refreshing the one now running.
        cancelFlush();
        // With nothing pending, onFlush still gets called, with an empty map.
        onFlush(takePending());
        // 处理期间又有新数据加入时，再次调度
        if (hasPending()) {
            scheduleFlush();
        }
    }

    public final synchronized Map<SessionId, List<S>> takePending() {
        HashMap<SessionId, List<S>> copy = new HashMap<>();
        if (pendingMessages != null) {
            copy.putAll(pendingMessages);
            // Clearing after the copy means later adds build new lists, so the lists in the
            // returned batch are no longer touched by the cache.
            pendingMessages.clear();
        }
        return copy;
    }

    public final synchronized void scheduleFlush() {
        if (flushTask != null) {
            // Keeps at most one task held; a second call reuses it instead of queuing another
            // flush.
            flushTask.refresh();
            return;
        }

        flushTask = new RefreshableTask() {
            public TraceInfo trace = TraceUtil.getCurrentTrace();

            @Override
            public void runTask() {
                flush();
            }
        };
        ThreadPoolScheduler.getInstance().schedule(25, flushTask, delayMillis);
    }

    public abstract void onFlush(Map<SessionId, List<S>> batch);
}
