/*
 * Reads the player's stats bundle on whatever thread runs this task, which is the executor when
 * the task is posted by refreshPlayListener, then posts a BundleDispatchTask through
 * runOnMainThread to deliver it.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.os.Bundle;

import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;

public class ListenerDispatchTask implements Runnable {
    public final AsyncStreamLakePlayer player;
    public final IMTVodPlayListener listener;

    public ListenerDispatchTask(AsyncStreamLakePlayer player, IMTVodPlayListener playerListener) {
        this.player = player;
        this.listener = playerListener;
    }

    @Override
    public void run() {
        Bundle bundle = player.getStatsBundle();
        player.runOnMainThread(new BundleDispatchTask(this, bundle));
    }
}
