/*
 * Coordinates display so that at most one record is current and one waits as next. Each record
 * holds a weak reference to its Callback2 and a duration. show2 stores the request and asks the
 * current owner to dismiss; the owner must then call onDismissed, which promotes the next record
 * through showNext. Timeouts go to a main-looper Handler, with the record as both message object
 * and removal token, and handleTimeout dismisses the record when one fires. A newly shown record
 * gets a timer only when restoreTimeout or a repeated show2 schedules one.
 */
package com.sankuai.meituan.android.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {

    /**
     * Implemented by the displayed element. It must report back through onDismissed after hiding,
     * or currentRecord is never cleared.
     */
    public interface Callback2 {

        void show();

        void dismiss();
    }
    /**
     * The weak reference leaves the callback collectable. Once collected, dismissRecord returns
     * false and showNext drops the record.
     */
    public static class SnackbarRecord {
        public WeakReference<Callback2> callbackRef;
        public int                      duration;

        public SnackbarRecord(int duration, Callback2 callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        /**
         * Compares by identity; a null callback never matches.
         */
        public boolean matchesCallback(Callback2 callback) {
            return callback != null && this.callbackRef.get() == callback;
        }
    }

    public static SnackbarManager instance;
    public SnackbarRecord         currentRecord;
    public SnackbarRecord         nextRecord;
    public final Object           lock    = new Object();
    /**
     * Runs on the main thread. Message what 0 carries the record that timed out.
     */
    public final Handler          handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case 0:
                            handleTimeout((SnackbarRecord) message.obj);
                            return true;
                        default:
                            return false;
                    }
                }
            });

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /**
     * A current callback keeps showing with a restarted timer. A pending one only gets its
     * duration updated. Any other callback replaces nextRecord, dropping an earlier pending
     * request without calling it. If the current callback is still alive, it is asked to dismiss
     * and the new one waits for onDismissed; otherwise the next record is shown at once.
     */
    public void show2(int duration, Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                currentRecord.duration = duration;

                handler.removeCallbacksAndMessages(currentRecord);
                this.scheduleTimeout(currentRecord);
                return;
            } else if (isNext(callback)) {
                nextRecord.duration = duration;
            } else {

                nextRecord = new SnackbarRecord(duration, callback);
            }

            if (currentRecord != null && dismissRecord(currentRecord)) {
                return;
            }

            currentRecord = null;
            showNext();
        }
    }

    /**
     * Only asks the callback to hide. The records stay in place until onDismissed clears current.
     */
    public void dismiss2(final Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                dismissRecord(currentRecord);
            } else if (isNext(callback)) {
                dismissRecord(nextRecord);
            }
        }
    }

    /**
     * Calls from a callback that is no longer current are ignored.
     */
    public void onDismissed(Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                currentRecord = null;
                if (nextRecord != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * A record that is neither current nor next by identity is stale and is ignored.
     */
    public void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            if (currentRecord == record || nextRecord == record) {
                dismissRecord(record);
            }
        }
    }

    /**
     * Cancels any pending timeout for the record before asking the callback to hide.
     */
    public final boolean dismissRecord(SnackbarRecord record) {
        Callback2 callback = record.callbackRef.get();
        if (callback != null) {

            handler.removeCallbacksAndMessages(record);
            callback.dismiss();
            return true;
        }
        return false;
    }

    public boolean isCurrentOrNext(Callback2 callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    public void restoreTimeout(Callback2 callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    /**
     * A duration of -2 never times out. -1 becomes 2000 ms and 0 becomes 3500 ms; any other value
     * is used as milliseconds, so 5000 waits five seconds.
     */
    public final void scheduleTimeout(SnackbarRecord record) {
        if (record.duration == -2) {
            return;
        }
        int durationMs = record.duration;
        if (record.duration == -1) {
            durationMs = 2000;
        } else if (record.duration == 0) {
            durationMs = 3500;
        }

        // Clearing first keeps at most one timeout pending per record.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), durationMs);
    }

    public final void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;

            // If the callback was collected, nothing is shown and both slots end up empty.
            Callback2 callback = currentRecord.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                currentRecord = null;
            }
        }
    }

    public final boolean isCurrent(Callback2 callback) {
        return currentRecord != null && currentRecord.matchesCallback(callback);
    }

    public final boolean isNext(Callback2 callback) {
        return nextRecord != null && nextRecord.matchesCallback(callback);
    }

}
