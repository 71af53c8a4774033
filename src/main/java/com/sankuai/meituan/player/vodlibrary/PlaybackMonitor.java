/*
 * Emits play progress (event 2005) from a VodPlayer on the main looper every 500 ms while started.
 * start posts one tick and each tick reposts itself, so a single chain runs until stop clears
 * running and removes the queued tick.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * While started, sends the play progress (event 2005) of the player every 500 ms on the main thread while it plays:
 * position, duration and the playable part (bufferPercent of the duration).
 */
public class PlaybackMonitor {

    public static final long INTERVAL_MS = 500;

    public final VodPlayer player;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile IMTVodPlayListener listener;
    public volatile int bufferPercent = 100;
    public volatile boolean running;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick already dequeued when stop runs sees running false here and posts no
            // successor.
            if (!running) {
                return;
            }
            IMTVodPlayListener l = listener;
            if (l != null && player.isPlaying()) {
                int duration = player.getDuration();
                Bundle bundle = new Bundle();
                bundle.putInt("EVT_PLAY_PROGRESS_MS", player.getCurrentPosition());
                bundle.putInt("EVT_PLAY_DURATION_MS", duration);
                // Widened to long so duration times percent cannot overflow int: 30000 ms at 40
                // percent gives 12000 ms.
                bundle.putInt("EVT_PLAYABLE_DURATION_MS", (int) ((long) duration * bufferPercent / 100));
                l.onPlayEvent(player, 2005, bundle);
            }
            // Rescheduled even when nothing was sent, so progress resumes once the player plays or
            // a listener appears.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public PlaybackMonitor(VodPlayer player) {
        this.player = player;
    }

    public void setListener(IMTVodPlayListener listener) {
        this.listener = listener;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    public void start() {
        // Guards against a second chain of ticks, which would double the event rate.
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
