package com.sankuai.meituan.mtplayer.streamlake.engine;

import android.content.Context;
import android.util.Log;

import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;

/**
 * The Kuaishou (StreamLake) engine's one-time set-up, shared by its players and preloads. The player kit stand-in
 * needs no licence or native set-up, so ksInit only keeps the application context once.
 */
public class StreamLakeVodEngine {

    public static volatile Context appContext;

    public static synchronized void ksInit(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            Log.i("StreamLakeVodEngine", "ksInit");
        }
    }

    /**
     * The engine's reports of a player go under its session (the MTVodPlayer).
     */
    public static void bindPlayer(MTVodPlayer player) {
        Log.i("StreamLakeVodEngine", "bindPlayer: " + player);
    }
}
