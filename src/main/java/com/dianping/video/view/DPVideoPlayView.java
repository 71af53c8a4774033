/*
 * Plays a video file or content URI through a MediaPlayer that draws onto the base view's surface
 * texture, sizes the view to the video's shape, and reports start, progress, completion and errors
 * to one listener. A playVideo call made before onSurfaceInit is remembered and replayed once the
 * surface exists. The first real playVideo call builds and asynchronously prepares the player;
 * onPrepared then runs queued tasks, restores a saved position, seeks to a range start, or starts
 * playback. Seeks end in seekCompleteListener, which asks the pending SeekCallback whether to
 * leave playback alone or to start it and rearm the CountDownTimer that drives progress and
 * range-end detection. stopVideo releases the player, so the next playVideo builds a new one.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.webkit.URLUtil;

import com.dianping.video.log.DPLogger;
import com.dianping.video.util.DeviceUtil;
import com.dianping.video.util.ExceptionUtils;
import com.dianping.video.util.VideoInfoUtil;
import com.dianping.video.videofilter.gpuimage.Rotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

public class DPVideoPlayView extends DPVideoBaseView {

    private static final String TAG = "DPVideoPlayView";
    /**
     * 播放到分段点时是否播放入场动画(默认不播放)
     */
    private boolean needEnterAnimation = false;
    /**
     * When true, onSurfaceInit recomputes the view size from the loaded video's dimensions.
     */
    private boolean autoLayout = true;
    private boolean seeking = false;
    /**
     * Decided in onPrepared: true when startPosition is 0 or more, meaning playback is limited to
     * startPosition..endPosition and its end is detected by the timer, not the player.
     */
    private boolean rangeMode;
    private int seekState = 7;
    /**
     * -1 means no range start; createProgressTimer sets it to 0 in full-file mode, and stopVideo
     * puts it back to -1 outside range mode.
     */
    private int startPosition = -1;
    /**
     * Clamped to the duration in range mode and set to the duration otherwise, each time a
     * progress timer is created.
     */
    private int endPosition = -1;
    private CountDownTimer countDownTimer;
    /**
     * Tick period in milliseconds for the progress timer; a new value applies from the next timer
     * created.
     */
    private int progressInterval = 100;
    private boolean fullMode;
    private String videoPath;
    private boolean looping;
    /**
     * Position captured in onPause; onPrepared uses it once to resume and then resets it to -1.
     */
    private int savedPosition = -1;
    /**
     * Millisecond positions; with needEnterAnimation set, a tick landing within 100 ms after one
     * of them runs the filter animation.
     */
    private List<Integer> videoDividers = new ArrayList<>();
    // 播放状态：0 已准备，1 准备中，2 播放中，3 暂停，4 出错，5 已停止
    private int playerStatus;
    /**
     * Base subtracted from the current position when computing the progress fraction.
     */
    private int progressOffset;
    private MediaPlayer mediaPlayer;
    /**
     * -1 until loadVideo reads the file; updateViewSize does nothing while either dimension is
     * negative.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    /**
     * Callback for the seek in flight; checkPendingSeek reads it and clears it on every seek
     * completion.
     */
    private SeekCallback pendingSeek;
    private boolean square;
    private boolean videoW3H4;
    private boolean videoW4H3;
    private OnPlayerStatusListener playerStatusListener;
    /**
     * Set by onSurfaceInit; until then playVideo only records pendingStart, because no surface
     * texture exists to attach the player to.
     */
    private boolean prepared;
    private boolean pendingStart;
    /**
     * Tasks run on prepare in place of the default resume, range seek or start; the error listener
     * clears them, and access is guarded by the queue's own monitor.
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    /**
     * -1 means no volume was requested, so a new player keeps its default level.
     */
    private float volume = -1;
    /**
     * Passed to seekTo only on API 26 and above; setSeekMode accepts 0 to 3.
     */
    private int seekMode = 0;
    /**
     * Last requested seek position, reported by getCurrentPosition until the player's real
     * position passes it, so progress does not jump back while a seek is pending.
     */
    private int seekTarget = -1;
    private boolean muted;
    /**
     * When false, onPrepared ignores savedPosition and goes straight to the range seek or start.
     */
    private boolean resumeSeekEnabled = true;

    public DPVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSurfaceInit() {
        // Playback may begin only after this flag is set; a deferred start request is then
        // replayed.
        prepared = true;
        if (autoLayout) {
            updateViewSize();
        }
        if (pendingStart) {
            playVideo();
        }
    }

    @Override
    public void onPause() {
        // The position is read before stopVideo releases the player, because afterwards
        // getCurrentPosition returns 0; onPrepared restores it on the next playVideo.
        super.onPause();
        pauseVideo();
        savedPosition = getCurrentPosition();
        stopVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // An existing render unit is reset and given the new video and output sizes; otherwise a
        // fresh one is built for the new surface.
        if (renderUnit != null) {
            renderUnit.reset();
            videoFilter.setVideoSize(getVideoWidth(), getVideoHeight());
            renderUnit.setOutputSize(surfaceWidth, surfaceHeight);
        } else {
            initFrameRenderUnit();
        }
    }

    public boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public List<Integer> getVideoDividers() {
        return videoDividers;
    }

    public int getPlayerStatus() {
        return playerStatus;
    }

    /**
     * Nothing changes when the path is empty or the file can't be read. Otherwise it stores the
     * path and reads width, height and rotation from the file's metadata, then recomputes the view
     * size. It neither starts playback nor replaces a player that already exists.
     */
    public void loadVideo(String path, String encrypt) throws IOException {
        if (!TextUtils.isEmpty(path) && DeviceUtil.canReadFile(getContext(), path, encrypt)) {
            videoPath = path;
            int[] whArray = VideoInfoUtil.getVideoSize(getContext(), videoPath);
            videoWidth = whArray[0];
            videoHeight = whArray[1];
            int degree = VideoInfoUtil.getVideoRotation(getContext(), videoPath);
            rotation = Rotation.fromInt(degree);
            updateViewSize();
        }
    }

    public void setPlayVideoPath(String path) throws IOException {
        loadVideo(path, null);
    }

    public void setNeedVideoEnterAni(boolean need) {
        needEnterAnimation = need;
    }

    /**
     * @param looping 是否循环播放
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void playVideo() {
        // The FPS counter restarts on every call, including calls that return early.
        resetFps();
        if (!prepared) {
            pendingStart = true;
            return;
        }
        // Ignored while preparing (1) or playing (2), so repeated calls don't create a second
        // player or restart the timer.
        if (playerStatus == 1
                || playerStatus == 2) {
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Set to preparing before prepareAsync so calls made before onPrepared hit the check
        // above.
        playerStatus = 1;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Mute takes priority over a stored volume for the newly built player.
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else if (volume != -1) {
                mediaPlayer.setVolume(volume, volume);
            }
            // Fires only in full-file mode, since onPrepared removes this listener in range mode.
            // Looping seeks to 0 and starts again; otherwise pauseVideo moves status 2 to paused
            // (3).
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playerStatusListener != null) {
                        playerStatusListener.onCompletion();
                    }
                    if (!looping) {
                        pauseVideo();
                    } else {
                        seeking = false;
                        try {
                            mediaPlayer.seekTo(0);
                            mediaPlayer.start();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
                        } catch (Exception e) {
                            e.printStackTrace();
                            DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
                        }
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Status 0 (prepared) lets a later playVideo take the resume branch below.
                    playerStatus = 0;
                    // The seek listener is attached only once the player is prepared.
                    mp.setOnSeekCompleteListener(seekCompleteListener);
                    if (startPosition >= 0) {
                        rangeMode = true;
                        seeking = false;
                        // Queued tasks take priority over resuming the saved position and over the
                        // range-start seek.
                        if (!pendingTasks.isEmpty()) {
                            runPendingTasks();
                        } else if (resumeSeekEnabled && savedPosition >= 0) {
                            // The callback reports ready, so onSeekComplete returns without
                            // starting: the player holds the saved frame at status 0 until
                            // playVideo is called again.
                            seekToPosition(savedPosition, new SeekCallback() {
                                @Override
                                public boolean isReady() {
                                    return true;
                                }
                            });
                            savedPosition = -1;
                        } else {
                            // This seek registers no callback, so onSeekComplete normally starts
                            // playback and arms the timer once the seek lands.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mp.seekTo(startPosition, seekMode);
                            } else {
                                mp.seekTo(startPosition);
                            }
                        }
                        // In range mode the timer's onFinish reports completion, so the player's
                        // own completion listener is removed.
                        mp.setOnCompletionListener(null);
                    } else {
                        rangeMode = false;
                        if (!pendingTasks.isEmpty()) {
                            runPendingTasks();
                        } else if (resumeSeekEnabled && savedPosition >= 0) {
                            seekToPosition(savedPosition, new SeekCallback() {
                                @Override
                                public boolean isReady() {
                                    return true;
                                }
                            });
                            savedPosition = -1;
                        } else {
                            try {
                                mp.start();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
                            } catch (Exception e) {
                                e.printStackTrace();
                                DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
                            }
                            if (playerStatusListener != null) {
                                playerStatusListener.onStart();
                            }
                            // Playing status must be set before the timer is built so that onTick
                            // reports progress.
                            playerStatus = 2;
                            try {
                                createProgressTimer().start();
                            } catch (RuntimeException e) {
                                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                                DPLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Error status makes seekToPosition ignore requests and drops queued tasks;
                    // returning false lets MediaPlayer also invoke its completion listener.
                    playerStatus = 4;
                    seekState = 8;
                    synchronized (pendingTasks) {
                        pendingTasks.clear();
                    }
                    if (playerStatusListener != null) {
                        playerStatusListener.onError(what, extra);
                    }
                    Log.d(TAG, " on error what=" + what + " extra=" + extra);
                    return false;
                }
            });
            // The Surface wraps the base view's texture, so decoded frames go through the GL
            // render path rather than straight to the screen.
            Surface mSurface = new Surface(surfaceTexture);
            try {
                mediaPlayer.setSurface(mSurface);
            } catch (Exception e) {
                e.printStackTrace();
                DPLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                restartVideo();
            }
            try {
                mediaPlayer.reset();
                if (URLUtil.isContentUrl(videoPath)) {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
                } else {
                    mediaPlayer.setDataSource(videoPath);
                }
                // Returns at once; playback continues in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                DPLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                playerStatus = 4;
            }
        } else {
            // An existing player, paused or prepared, is resumed; the status and onStart are set
            // before start is attempted.
            playerStatus = 2;
            if (playerStatusListener != null) {
                playerStatusListener.onStart();
            }
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                DPLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                restartVideo();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
            } catch (Exception e) {
                e.printStackTrace();
                DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
            }
            try {
                createProgressTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                DPLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        Log.d(TAG, " play video");
    }

    /**
     * Cancels any earlier timer, fixes endPosition, and counts down the time remaining from the
     * current position. Example: a range of 2000..5000 at position 2000 gives a 3000 ms timer
     * ticking every 100 ms; full-file mode with a 10000 ms duration at 4000 gives 6000 ms.
     * Requires mediaPlayer to be non-null.
     */
    private CountDownTimer createProgressTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (rangeMode) {
            endPosition = (endPosition <= mediaPlayer.getDuration() ? endPosition : mediaPlayer.getDuration());
        } else {
            endPosition = mediaPlayer.getDuration();
            startPosition = 0;
        }
        countDownTimer = new CountDownTimer(endPosition - getCurrentPosition(), progressInterval) {

            @Override
            public void onFinish() {
                // A looping range seeks back to its start; onSeekComplete then arms a fresh timer.
                if (looping && rangeMode && mediaPlayer != null) {
                    seeking = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(startPosition, seekMode);
                    } else {
                        mediaPlayer.seekTo(startPosition);
                    }
                }
                if (playerStatusListener != null) {
                    playerStatusListener.onProgress(1.0f);
                }
                // Range completion is reported here because the player's completion listener was
                // removed in onPrepared.
                if (rangeMode && playerStatusListener != null) {
                    playerStatusListener.onCompletion();
                }
                // A non-looping range releases the player when it reaches its end.
                if (rangeMode && !looping) {
                    stopVideo();
                }
                Log.d(TAG, " countdown timer finish");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The player was released while the timer was still running, so the timer stops
                // itself.
                if (mediaPlayer == null) {
                    Log.d(TAG, " mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                } else {
                    // Reaching endPosition before the countdown expires reports full progress and
                    // finishes early.
                    if (mediaPlayer.getCurrentPosition() >= endPosition) {
                        if (playerStatusListener != null) {
                            playerStatusListener.onProgress(1.0f);
                        }
                        cancel();
                        onFinish();
                    }
                }
                if (playerStatusListener != null
                        && playerStatus == 2) {
                    // Fraction of the range played. Example: start 2000, end 5000, position 3500
                    // gives (3500-2000)/3000 = 0.5. A position below the start moves the offset
                    // down so the fraction is 0, not negative.
                    progressOffset = startPosition;
                    if (getCurrentPosition() < progressOffset) {
                        progressOffset = getCurrentPosition();
                    }
                    playerStatusListener.onProgress((float) (getCurrentPosition() - progressOffset)
                            / (endPosition - progressOffset));
                }
                // With a 100 ms window, about one tick falls after each divider at the default
                // interval. Example: divider 3000, tick at 3040, animates the filter from 0 to 1
                // over 1000 ms; break limits it to one animation per tick.
                if (needEnterAnimation) {
                    int time = getCurrentPosition();
                    for (Integer it : videoDividers) {
                        if ((time >= it) && (time < it + 100)) {
                            animateFilterValue(0.0f, 1.0f, 1000L);
                            break;
                        }
                    }
                }
            }
        };
        return countDownTimer;
    }

    /**
     * Does nothing before the surface is ready. While playing, it only seeks to the range start
     * (or 0), and onSeekComplete keeps playing and rearms the timer. Otherwise it fully releases
     * and rebuilds the player.
     */
    public void restartVideo() {
        if (!surfaceReady) {
            return;
        }
        if (isMediaPlaying()) {
            final int startPos = (rangeMode) ? startPosition : 0;
            Log.d(TAG, "startPos:" + startPos);
            seeking = false;
            mediaPlayer.seekTo(startPos);
        } else {
            Log.d(TAG, "stopVideo and playVideo");
            stopVideo();
            playVideo();
        }
        Log.d(TAG, " restart video");
    }

    public void pauseVideo() {
        // Acts only from playing status; cancelling the timer stops progress ticks while paused.
        if (playerStatus != 2) {
            return;
        }
        logFps();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playerStatus = 3;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        Log.d(TAG, " pause video");
    }

    /**
     * Listeners are detached before release so no callback arrives for the released player. pause
     * or stop can throw in some player states, such as preparing; the exception is swallowed and
     * release still runs. Outside range mode startPosition goes back to -1, so the next prepare
     * picks full-file mode again.
     */
    public synchronized void stopVideo() {
        logFps();
        if (mediaPlayer != null) {
            playerStatus = 5;
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            if (!rangeMode) {
                startPosition = -1;
            }
            Log.d(TAG, " stop video");
        }
    }

    public void setFullMode(boolean b) {
        fullMode = b;
    }

    /**
     * Always clears pendingSeek. It returns the callback's isReady result, and true tells
     * onSeekComplete to leave playback as it is without starting it or rearming the timer.
     */
    private boolean checkPendingSeek() {
        SeekCallback callback = pendingSeek;
        boolean ready = false;
        if (callback != null) {
            synchronized (callback) {
                if (pendingSeek != null) {
                    ready = pendingSeek.isReady();
                    seeking = ready;
                }
            }
        }
        pendingSeek = null;
        return ready;
    }

    /**
     * Ignored for negative positions or after an error. seekTarget is recorded even with no
     * player, but the callback is stored only when a seek is actually issued; a player in the
     * wrong state just swallows the exception.
     */
    public void seekToPosition(int position, SeekCallback callback) {
        if (position >= 0) {
            if (playerStatus != 4) {
                seekTarget = position;
                if (mediaPlayer != null) {
                    pendingSeek = callback;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mediaPlayer.seekTo(position, seekMode);
                        } else {
                            mediaPlayer.seekTo(position);
                        }
                        Log.d(TAG, " seekto msec=" + position);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void runPendingTasks() {
        if (!pendingTasks.isEmpty()) {
            synchronized (pendingTasks) {
                // Tasks run in insertion order while the queue's lock is held.
                while (!pendingTasks.isEmpty()) {
                    pendingTasks.poll().run();
                }
            }
        }
    }

    /**
     * 设置 Seek 模式（API 26 及以上生效）
     *
     * @param seekMode 默认为0，取值 0~3，超出范围时不生效
     */
    public void setSeekMode(int seekMode) {
        if (seekMode >= 0 && seekMode <= 3) {
            this.seekMode = seekMode;
            return;
        }
        DPLogger.getInstance().log(DPVideoPlayView.class, "", "playvideo seekmode wrong");
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoRotation() {
        // Reports 0 when no rotation has been read.
        return rotation != null ? rotation.asInt() : 0;
    }

    public void setPlayerStatusListener(OnPlayerStatusListener l) {
        this.playerStatusListener = l;
    }

    public void setRequestProgressInterval(int millis) {
        // Zero or negative intervals are ignored and the previous value is kept.
        if (millis <= 0) {
            return;
        }
        this.progressInterval = millis;
    }

    /**
     * Example: after seeking to 5000 while the player still reports 1200, this returns 5000; once
     * the player reports 5100, seekTarget resets to -1 and the real position is returned. It
     * returns 0 with no player.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            if (seekTarget < mediaPlayer.getCurrentPosition()) {
                seekTarget = -1;
            }
            return Math.max(seekTarget, mediaPlayer.getCurrentPosition());
        }
        return 0;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    public void setVideoW3H4(boolean w3H4) {
        videoW3H4 = w3H4;
        // The 3:4 and 4:3 flags exclude each other; square is checked before both in
        // updateViewSize.
        if (w3H4) {
            videoW4H3 = false;
        }
    }

    public void setVideoW4H3(boolean w4H3) {
        videoW4H3 = w4H3;
        if (w4H3) {
            videoW3H4 = false;
        }
    }

    public int getPlayVideoWidth() {
        return videoWidth;
    }

    public int getPlayVideoHeight() {
        return videoHeight;
    }

    /**
     * Uses the current surface size if known, otherwise the measured size. Checks run in order:
     * square, 3:4, 4:3, then aspect fit with width and height swapped for 90/270 rotation. Example
     * fit: a 1920x1080 video rotated 90 gives w=1080, h=1920; in a 1080x1200 view, 1080/1080 <
     * 1920/1200, so height becomes 1200 and width 1200*1080/1920 = 675. Full mode keeps width 1080
     * and caps height 1920 at 1200.
     */
    public void updateViewSize() {
        if (videoWidth < 0 || videoHeight < 0) {
            return;
        }
        int vw = (surfaceWidth > 0 && surfaceHeight > 0) ? surfaceWidth : getMeasuredWidth();
        int vh = (surfaceWidth > 0 && surfaceHeight > 0) ? surfaceHeight : getMeasuredHeight();
        if (square) {
            vw = vw < vh ? vw : vh;
            surfaceWidth = vw;
            surfaceHeight = vw;
        } else if (videoW3H4 && vw > 0) {
            surfaceWidth = vw;
            // Example: a view width of 900 gives a 900x1200 surface.
            surfaceHeight = (vw * 4 / 3);
        } else if (videoW4H3 && vw > 0) {
            surfaceWidth = vw;
            surfaceHeight = (vw * 3 / 4);
        } else {
            int w = videoWidth, h = videoHeight;
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                w = videoHeight;
                h = videoWidth;
            }
            if (fullMode) {
                surfaceWidth = vw;
                int fullHeight = (int) (vw * (h * 1f / w) + 0.5f);
                surfaceHeight = fullHeight <= vh ? fullHeight : vh;
            } else {
                if ((w * 1f / vw) > (h * 1f / vh)) {
                    surfaceWidth = vw;
                    surfaceHeight = (int) (vw * (h * 1f / w) + 0.5f);
                } else {
                    surfaceHeight = vh;
                    surfaceWidth = (int) (vh * (w * 1f / h) + 0.5f);
                }

            }
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public void setVolume(float leftVolume) {
        // Stored so a player created later gets the same level, unless mute is on.
        volume = leftVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, leftVolume);
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (mediaPlayer != null) {
            if (mute) {
                mediaPlayer.setVolume(0, 0);
            } else {
                // Unmuting sets full volume rather than the stored volume.
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * Runs after every seek on a prepared player. If the pending callback reports ready, it stops
     * there; otherwise it starts a stopped player, reports onStart, and always rearms the timer so
     * the countdown matches the new position.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Marks the seek as complete.
            seekState = 7;
            if (checkPendingSeek()) {
                Log.d(TAG, " seek complete and return");
                return;
            } else {
                if (!isMediaPlaying()) {
                    try {
                        mp.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
                    } catch (Exception e) {
                        e.printStackTrace();
                        DPLogger.getInstance().logError(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(e));
                    }
                    playerStatus = 2;
                    if (playerStatusListener != null) {
                        playerStatusListener.onStart();
                    }
                    Log.d(TAG, " seek complete and start play");
                } else {
                    Log.d(TAG, " seek complete and keep playing");
                }

                try {
                    // Rebuilding the timer recomputes the remaining time from the position reached
                    // by the seek.
                    createProgressTimer().start();
                } catch (RuntimeException e) {
                    Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returning true from isReady makes seek completion leave playback untouched and skip the
     * timer restart.
     */
    public interface SeekCallback {
        boolean isReady();
    }

    /**
     * onProgress gets the fraction played of the range or the whole file, from startPosition up to
     * endPosition.
     */
    public interface OnPlayerStatusListener {
        void onStart();

        void onCompletion();

        void onError(int what, int extra);

        void onProgress(float progress);
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

}
