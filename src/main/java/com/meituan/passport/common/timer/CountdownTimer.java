/*
 * Runs a 60-second countdown on the main looper. start(type) reports the full count at once, then
 * a self-reposting Runnable reports each remaining second. At zero the Runnable calls complete()
 * and clears the active type. cancel and stop remove the pending tick without calling complete().
 */
package com.meituan.passport.common.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * 验证码重发倒计时（60 秒，按秒回调），按手机号区分
 */
public class CountdownTimer {

    public interface TimerListener {
        void onTick(int leftSeconds);

        void complete();
    }

    public static final int COUNTDOWN_SECONDS = 60;

    /**
     * Not read by this class; it identifies the timer to the caller.
     */
    public final String key;
    private final TimerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;
    private String type;

    public CountdownTimer(String key, TimerListener listener) {
        this.key = key;
        this.listener = listener;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Trace: start reports 60; one second later left is 59 and onTick(59) runs. Sixty
            // seconds after start, left reaches 0 and complete() runs instead of onTick(0).
            left--;
            if (left <= 0) {
                type = null;
                if (listener != null) {
                    listener.complete();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public void start(String type) {
        // Removing any pending tick first keeps a restart from running two tick chains that would
        // decrement twice per second.
        handler.removeCallbacks(tick);
        this.type = type;
        left = COUNTDOWN_SECONDS;
        if (listener != null) {
            listener.onTick(left);
        }
        handler.postDelayed(tick, 1000L);
    }

    /**
     * 取消 type 对应的倒计时，不回调 complete
     */
    public void cancel(String type) {
        // With no countdown running, type is null and any call stops; a running countdown started
        // with a different type is left alone.
        if (this.type == null || this.type.equals(type)) {
            stop();
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        type = null;
    }
}
