/*
 * Wraps the base player proxy so that library loading, engine init and each playback command run
 * in submission order on one high-priority single-thread executor, away from the calling thread.
 * The constructor queues the library load and engine init first, so commands posted later run
 * after them. Commands return at once, and prepare and setDataSource report 0 before their queued
 * work runs. release queues the base release and then asks the main thread to shut the executor
 * down. postAsync creates a new executor if the field is null.
 */
package com.sankuai.meituan.mtplayer.streamlake;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.jarvis.ThreadPriority;
import com.sankuai.meituan.mtlive.core.SoLibraryGroups;
import com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine;
import com.sankuai.meituan.player.report.api.PlayerReporter;
import com.sankuai.meituan.player.vodlibrary.IMTVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.MediaType;
import com.sankuai.meituan.player.vodlibrary.VodGlobalConfig;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class AsyncStreamLakePlayer extends BasePlayerProxy {
    /**
     * Created lazily by ensureExecutor and set to null by stopAsyncExecutor on the main thread;
     * volatile so that null is seen by threads calling postAsync.
     */
    public volatile ExecutorService asyncExecutor;

    public AsyncStreamLakePlayer(final Context context, String url, StreamLakeVodPlayer owner) {
        super(context, url, owner);
        Log.i("StreamLakeVodPlayer", "PlayerAsyncProxy: ");

        // Taken before queuing, so init_duration_all covers the wait in the queue as well as the
        // load and the init.
        final long constructStart = System.currentTimeMillis();

        postAsync(new Runnable() {
            @Override
            public void run() {
                final long cur1 = System.currentTimeMillis();
                logAndUpload("PlayerAsyncProxy", "async_ks_loadallso_start = " + System.currentTimeMillis());
                // The load result is only logged; engine init runs even when it is false.
                boolean ret = VodGlobalConfig.getInstance().loadLibraries(SoLibraryGroups.KS_PLAYER);
                logAndUpload("PlayerAsyncProxy", "async_ks_loadallso_end= " + System.currentTimeMillis() +
                        " -- result = " + ret);

                logAndUpload("PlayerAsyncProxy", "async_ks_globle_init_start = " + System.currentTimeMillis());
                StreamLakeVodEngine.ksInit(context);
                logAndUpload("PlayerAsyncProxy", "async_ks_globle_init_end = " + System.currentTimeMillis());
                final long cur2 = System.currentTimeMillis();

                // Reports timings with isAsync 1, where the sync proxy reports 0. Queued at 1000,
                // with cur1 at 1020 and cur2 at 1150, this gives init_duration 130 and
                // init_duration_all 150.
                PlayerReporter.report(reportSession, "MTVOD_KS_REGISTER_LISENCE_ANDROID", new HashMap<String, Object>() {{
                    put("start_time", cur1);
                    put("end_time", cur2);
                    put("init_duration", cur2 - cur1);
                    put("init_duration_all", cur2 - constructStart);
                    put("isAsync", 1);
                }});
            }
        });
    }

    /**
     * Creates an executor only when none is held, so it also supplies a new one after
     * stopAsyncExecutor has cleared the field.
     */
    public final void ensureExecutor() {
        if (asyncExecutor == null) {
            asyncExecutor = Jarvis.newSingleThreadExecutor("StreamLakeVodPlayerAsync", ThreadPriority.PRIORITY_HIGH);
        }
    }

    /**
     * The shutdown is posted to the main thread. shutdown lets tasks that are already queued
     * finish but takes no new ones, and any Throwable is swallowed.
     */
    public final void stopAsyncExecutor() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (asyncExecutor != null) {
                        asyncExecutor.shutdown();
                        asyncExecutor = null;
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Every command goes through here, so tasks run one at a time in the order they were posted.
     */
    public final void postAsync(Runnable runnable) {
        ensureExecutor();
        asyncExecutor.submit(runnable);
    }

    @Override
    public void refreshPlayListener(IMTVodPlayListener playListener) {
        // The stats are read on the executor thread; ListenerDispatchTask then hands them to
        // runOnMainThread for the callback.
        postAsync(new ListenerDispatchTask(this, playListener));
    }

    @Override
    public void reconnect() {
        postAsync(new Runnable() {
            @Override
            public void run() {
                // Reads the player field once into a local, so the null check and the retry act on
                // the same instance.
                IKSMediaPlayer current = player;
                if (current != null) {
                    current.retryPlayback();
                }
            }
        });
    }

    @Override
    public void setMute(final boolean var1) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.setMute(var1);
            }
        });
    }

    @Override
    public void setVolume(final float var1) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.setVolume(var1);
            }
        });
    }

    @Override
    public int prepare(final String url, @NonNull final MediaType mediaType) {
        // Only a null or empty url is rejected at once with -1. Otherwise 0 is returned before
        // playback starts, so a failure to start never reaches the caller.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        postAsync(new Runnable() {
            @Override
            public void run() {
                logAndUpload("PlayerAsyncProxy", "async_ks_player_start_start = " + System.currentTimeMillis());
                // Maps onto the base startVodPlay, not the base prepare.
                AsyncStreamLakePlayer.super.startVodPlay(url, mediaType);
                logAndUpload("PlayerAsyncProxy", "async_ks_player_start_end = " + System.currentTimeMillis());
            }
        });
        return 0;
    }

    @Override
    public void seekTo(final int var1) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.seekTo(var1);
            }
        });
    }

    public void setMute2(final boolean mute) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.setMute(mute);
            }
        });
    }

    @Override
    public void setPlaybackRate(final float rate) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.setPlaybackRate(rate);
            }
        });
    }

    @Override
    public void setSpeed(final int speed) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                // The int argument is forwarded as the base start time.
                AsyncStreamLakePlayer.super.setStartTime(speed);
            }
        });
    }

    @Override
    public int setDataSource(final String url, final MediaType mediaType) {
        postAsync(new Runnable() {
            @Override
            public void run() {
                logAndUpload("PlayerAsyncProxy", "async_ks_player_prepare_start = " + System.currentTimeMillis());
                // Maps onto the base prepare, while prepare on this class maps onto startVodPlay.
                AsyncStreamLakePlayer.super.prepare(url, mediaType);
                logAndUpload("PlayerAsyncProxy", "async_ks_player_prepare_end = " + System.currentTimeMillis());
            }
        });
        return 0;
    }

    @Override
    public void pause() {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.pause();
            }
        });
    }

    @Override
    public void release() {
        postAsync(new Runnable() {
            @Override
            public void run() {
                AsyncStreamLakePlayer.super.release();
                // Runs after the base release in the same task, so the shutdown is posted only
                // once the player has been released. Tasks already queued behind it still run,
                // because shutdown does not cancel them.
                stopAsyncExecutor();
            }
        });
    }

    @Override
    public void resume() {
        postAsync(new Runnable() {
            @Override
            public void run() {
                logAndUpload("PlayerAsyncProxy", "async_ks_player_resume_start = " + System.currentTimeMillis());
                AsyncStreamLakePlayer.super.resume();
                logAndUpload("PlayerAsyncProxy", "async_ks_player_resume_end = " + System.currentTimeMillis());
            }
        });
    }
}
