/*
 * Lazily created process-wide singleton that holds a recorder, a state object, a ready flag, a
 * debug flag and the Context. ExitReasonRecorder.record forwards a reason to setExitReason only
 * when ready is true and ProcessUtils.isDalvikProcess accepts the stored context.
 */
package com.meituan.metrics;

import android.content.Context;

import com.sankuai.common.utils.ProcessUtils;

public class ExitReasonTracker {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed tracker
     * to other threads.
     */
    public static volatile ExitReasonTracker instance;
    public final ExitReasonRecorder recorder = new ExitReasonRecorder();
    public final ExitReasonState state = new ExitReasonState();
    public volatile boolean ready;
    public Context context;
    public boolean debug;

    /**
     * Output goes to standard out with a fixed prefix, and only when debug is true.
     */
    public final void logDebug(String str) {
        if (debug) {
            System.out.println("LD Main:\t" + str);
        }
    }


    /**
     * Unlike getInstance, this never creates the tracker and returns null until getInstance has
     * run.
     */
    public static ExitReasonTracker peekInstance() {
        return instance;
    }

    public static ExitReasonTracker getInstance() {

        if (instance == null) {
            synchronized (ExitReasonTracker.class) {
                if (instance == null) {
                    instance = new ExitReasonTracker();
                }
            }
        }

        return instance;
    }


    public final boolean isInitialized() {
        throw null;
    }

    public final void setExitReason(String exitReason) {
        if (!isInitialized()) {
            logDebug("Ext Set Exit Reason " + exitReason);
            throw null;
        }
    }

    public ExitReasonRecorder getRecorder() {
        return recorder;
    }

    /**
     * 记录退出原因，时刻注意多线程操作
     */
    public static class ExitReasonRecorder {
        /**
         * synchronized on the recorder, so concurrent record calls through the same recorder run
         * one at a time.
         */
        public synchronized void record(String reason) {

            if (!ExitReasonTracker.peekInstance().ready || !ProcessUtils.isDalvikProcess(ExitReasonTracker.peekInstance().context)) {
                return;
            }

            ExitReasonTracker.getInstance().setExitReason(reason);
        }
    }


    public static class ExitReasonState {
    }
}
