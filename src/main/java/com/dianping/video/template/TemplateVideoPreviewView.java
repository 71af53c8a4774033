/*
 * Plays a template video preview inside a TextureView using three threads that share volatile
 * status fields: a coordinator loop (previewTask) and separate audio and video workers, which
 * startPlayback starts once a Surface exists. The coordinator reads status, pushes matching
 * audioStatus and videoStatus values to the workers, and blocks on previewLock. Each worker acts
 * on its own status and blocks on its own Runnable's monitor. When a worker finishes a phase it
 * calls notifySeekingDone, notifyEnd or notifyResumed, and these change status only once both
 * workers have reached the same phase, then wake the coordinator. Video frames are paced against a
 * wall-clock start time in microseconds, the audio worker waits whenever its position runs ahead
 * of videoTime, and most listener callbacks are posted through PreviewHandler.
 */
package com.dianping.video.template;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.dianping.video.config.PeacockHornConfig;
import com.dianping.video.log.VideoLogger;
import com.dianping.video.model.AudioFormat;
import com.dianping.video.render.TextureRenderer;
import com.dianping.video.template.constant.PreviewException;
import com.dianping.video.template.monitor.PreviewReporter;
import com.dianping.video.template.monitor.PreviewStats;
import com.dianping.video.template.process.AudioPipeline;
import com.dianping.video.template.process.PlaybackClock;
import com.dianping.video.template.utils.AudioFormatUtil;
import com.dianping.video.template.utils.DebugConfig;
import com.dianping.video.template.utils.TimeUtil2;
import com.dianping.video.util.DebugLog;
import com.dianping.video.util.DeviceUtil;
import com.dianping.video.util.ExceptionUtils;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.videofilter.transcoder.engine.VideoPipeline;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.ref.WeakReference;

/**
 * Acts as its own SurfaceTextureListener so it learns when a drawing surface exists; preparing
 * must be true before previewTask runs, or its loop exits at once.
 */
public class TemplateVideoPreviewView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Frame rate handed to TimeUtil2 when videoTime is advanced after each rendered frame.
     */
    private static final int DECODE_FRAME_RATE = 30;

    private static final String TAG = "templatePreview";

    /**
     * Scale modes read by adjustViewport; any other value falls to the centered layout.
     */
    private static final int SCALE_CENTER_CROP = 0;
    private static final int SCALE_FIT_CENTER = 1;
    private static final int SCALE_FIT_HEIGHT = 3;
    private static final int SCALE_FIT_TOP = 4;

    /**
     * Coordinator states held in status and switched on by previewTask; the notify methods change
     * them under previewLock, while STATUS_END, STATUS_RESTART and startPlayback change them from
     * the coordinator thread itself.
     */
    private static final int STATUS_READY = 0;
    private static final int STATUS_WAITING = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_PAUSE = 3;
    private static final int STATUS_ERROR = 4;
    private static final int STATUS_END = 5;
    private static final int STATUS_RELEASE = 6;
    private static final int STATUS_UPDATE = 7;
    private static final int STATUS_SEEKING = 8;
    private static final int STATUS_RESTART = 9;
    private static final int STATUS_RETRY = 10;

    /**
     * Video worker states; each case in videoTask either does one unit of work and moves to the
     * next state, or waits on the videoTask monitor until the coordinator changes videoStatus.
     */
    private static final int VIDEO_TASK_STATUS_RENDER = 0;
    private static final int VIDEO_TASK_STATUS_PAUSE = 1;
    private static final int VIDEO_TASK_STATUS_SEEKING = 2;
    private static final int VIDEO_TASK_STATUS_SEEK_FINISH = 3;
    // 播放完成
    private static final int VIDEO_TASK_STATUS_COMPLETE = 4;
    private static final int VIDEO_TASK_STATUS_PREPARE = 5;
    private static final int VIDEO_TASK_STATUS_PREPARED = 6;
    private static final int VIDEO_TASK_STATUS_RETRY = 7;
    /**
     * Audio worker states, numbered in step with the video ones so both workers pass through the
     * same phases; the audio side has no retry state.
     */
    private static final int AUDIO_TASK_STATUS_RENDER = 0;
    private static final int AUDIO_TASK_STATUS_PAUSE = 1;
    private static final int AUDIO_TASK_STATUS_SEEKING = 2;
    private static final int AUDIO_TASK_STATUS_SEEK_FINISH = 3;
    private static final int AUDIO_TASK_STATUS_COMPLETE = 4;
    private static final int AUDIO_TASK_STATUS_PREPARE = 5;
    private static final int AUDIO_TASK_STATUS_PREPARED = 6;

    /**
     * Message codes handled by PreviewHandler; MESSAGE_ERROR and MESSAGE_DECODE_HARD also serve as
     * values of previewErrorCode, which the coordinator posts on entering STATUS_ERROR.
     */
    private static final int MESSAGE_TIME_UPDATE = 0;
    private static final int MESSAGE_ERROR = 1;
    private static final int MESSAGE_DECODE_HARD = 2;
    private static final int MESSAGE_STORAGE_DENIED = 5;
    private static final int MESSAGE_FINISH = 3;
    private static final int MESSAGE_STATE_CHANGE = 4;

    /**
     * When true, reaching the end goes through STATUS_RESTART back to targetTime instead of
     * pausing at the end.
     */
    public boolean looping = true;

    /**
     * Coordinator state; volatile because the audio and video threads write it and previewTask
     * reads it on every loop pass.
     */
    public volatile int status = STATUS_READY;

    /**
     * Checked by notifyResumed: a value of 1 makes a finished seek land in STATUS_PAUSE instead of
     * STATUS_PLAYING; STATUS_RESTART resets it to 0.
     */
    public int pauseRequest = 0;

    public int seekState = 0;

    /**
     * Size of the last GL viewport chosen by adjustViewport; onMeasure uses it when
     * adjustVideoSize is set, and zero means no viewport has been chosen yet.
     */
    public int playWidth;
    public int playHeight;

    /**
     * Keeps previewTask's loop running; releasePreview clears it.
     */
    public boolean preparing;

    public boolean adjustVideoSize = false;

    // 音频处理器，本类中未赋值
    private AudioPipeline audioPipeline;

    /**
     * Guards so each worker builds its output (AudioTrack or VideoPipeline) only when not already
     * running; the release methods clear them.
     */
    public boolean audioThreadRunning = false;
    public boolean videoThreadRunning = false;

    /**
     * Per-worker states; volatile because the coordinator writes them while the workers poll them.
     */
    public volatile int audioStatus = AUDIO_TASK_STATUS_RENDER;
    public volatile int videoStatus = VIDEO_TASK_STATUS_RENDER;

    /**
     * frameLock is the monitor for timed frame-pacing waits, videoLock for the audio worker's 10
     * ms catch-up waits, and previewLock guards status changes and the coordinator's waits.
     */
    public final Object frameLock = new Object();
    public final Object videoLock = new Object();
    public final Object previewLock = new Object();

    public volatile float volume = 1;
    public Surface surface;

    public VideoPipeline videopipeline;

    /**
     * videoTime is the current video position in microseconds, advanced one frame per render;
     * duration uses the same unit and ends rendering once exceeded. targetTime is where restarts
     * and rebuilds seek to, and pendingSeek holds a queued seek target, with -1 meaning none.
     */
    public volatile long videoTime = 0;
    public volatile long duration;
    public volatile long targetTime = 0;
    public volatile long seekTarget;
    public volatile long pendingSeek = -1;
    public AudioTrack audioTrack;

    /**
     * Set true once audioTrack.play() has been called and false after a pause or seek, so play()
     * runs only on the first render pass after either.
     */
    public volatile boolean audioPaused = false;

    public SurfaceTexture surfaceTexture;

    public StatusListener statusListener;
    /**
     * Message code the coordinator posts on entering STATUS_ERROR; errors with code -20001 switch
     * it to MESSAGE_DECODE_HARD.
     */
    public int previewErrorCode = MESSAGE_ERROR;

    public int scaleType = SCALE_FIT_CENTER;

    public SeekCallback seekCallback;

    public boolean muted = false;

    /**
     * Keeps both worker loops running; cleared on error and on release, after which each worker
     * releases its own resources.
     */
    public boolean running;

    /**
     * Wall-clock time in microseconds that corresponds to videoTime 0; a value of 0 or less makes
     * syncFrameTime start the clock from now.
     */
    public long startTime;

    //视频相关属性
    public int videoWidth;
    public int videoHeight;

    public int frameRate = DECODE_FRAME_RATE;

    public PlaybackClock playbackClock;

    public TextureRenderer renderer;

    /**
     * Created with the view, so it posts to the looper of the constructing thread; the worker
     * threads reach most listener callbacks only through it.
     */
    public final PreviewHandler previewHandler = new PreviewHandler(this);

    public PreviewStats previewStats = new PreviewStats();

    //seek耗时统计
    public long seekStartTime = -1;
    /**
     * timing marks a seek begun by STATUS_RESTART, so notifyResumed records it as a loop seek;
     * firstFrame makes syncFrameTime record the first frame's delay once; retryPending makes the
     * next finished seek go to STATUS_UPDATE.
     */
    public boolean timing = false;
    public boolean firstFrame = true;
    public boolean retryPending = false;
    public AudioFormat audioFormat;
    public PreviewReporter previewReporter;

    public TemplateVideoPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers the view as its own listener so onSurfaceTextureAvailable can supply the surface
     * the video worker renders into.
     */
    public TemplateVideoPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * Coordinator loop: each pass handles the current status once and then usually blocks in
     * waitForStatus until another thread changes it and notifies previewLock. It runs until
     * releasePreview clears preparing, then reports the run's stats.
     */
    public final Runnable previewTask = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            // Starts at 200; the worker error paths overwrite it with a failure code.
            previewStats.errorCode = 200;
            while (preparing) {
                switch (status) {
                    case STATUS_READY:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_READY");
                        waitForStatus(STATUS_READY);
                        break;
                    case STATUS_WAITING:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_WAITING");
                        // Loops because a wake-up may arrive before a surface exists;
                        // onSurfaceTextureAvailable notifies previewLock once it stores one.
                        while (surface == null) {
                            waitForStatus(STATUS_WAITING);
                        }
                        // startPlayback sets STATUS_PLAYING itself, so the next pass announces
                        // playback.
                        startPlayback();
                        break;
                    case STATUS_PLAYING:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_PLAYING");
                        // Putting both workers in their render state and waking them resumes
                        // output; this listener call runs directly on the coordinator thread, not
                        // through the handler.
                        audioStatus = AUDIO_TASK_STATUS_RENDER;
                        videoStatus = VIDEO_TASK_STATUS_RENDER;
                        notifyStatusChanged();
                        if (statusListener != null) {
                            statusListener.previewStateChange(true);
                        }
                        waitForStatus(STATUS_PLAYING);
                        break;
                    case STATUS_PAUSE:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_PAUSE");
                        // Both workers pause their output and wait until the coordinator moves
                        // them on.
                        audioStatus = AUDIO_TASK_STATUS_PAUSE;
                        videoStatus = VIDEO_TASK_STATUS_PAUSE;
                        notifyStatusChanged();
                        if (statusListener != null) {
                            statusListener.previewStateChange(false);
                        }
                        waitForStatus(STATUS_PAUSE);
                        break;
                    case STATUS_SEEKING:
                        // Seek duration is measured from here until notifyResumed sees both
                        // workers at SEEK_FINISH.
                        seekStartTime = System.currentTimeMillis();
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_SEEKING");
                        // The workers jump to seekTarget, the video side renders one frame there,
                        // and both report back through notifyResumed.
                        audioStatus = AUDIO_TASK_STATUS_SEEKING;
                        videoStatus = VIDEO_TASK_STATUS_SEEKING;
                        if (seekState == 1 && seekTarget > 0) {
                            throw null;
                        }
                        notifyStatusChanged();
                        waitForStatus(STATUS_SEEKING);
                        break;
                    case STATUS_END:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_END");
                        // With looping on, the end moves to STATUS_RESTART on the next pass
                        // without waiting; otherwise both workers pause and the view stays on the
                        // last frame.
                        if (looping) {
                            status = STATUS_RESTART;
                        } else {
                            audioStatus = AUDIO_TASK_STATUS_PAUSE;
                            videoStatus = VIDEO_TASK_STATUS_PAUSE;
                            notifyStatusChanged();
                            if (statusListener != null) {
                                statusListener.previewStateChange(false);
                            }
                            waitForStatus(STATUS_END);
                        }
                        break;
                    case STATUS_ERROR:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_ERROR");
                        // Clearing running ends both worker loops once they wake, and each then
                        // releases its own resources.
                        running = false;
                        notifyStatusChanged();
                        // The handler turns the code into a user-facing error text for the
                        // listener.
                        previewHandler.sendEmptyMessage(previewErrorCode);
                        waitForStatus(STATUS_ERROR);
                        break;
                    case STATUS_UPDATE:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_UPDATE");
                        updatePreview();
                        // Both workers rebuild their processors; when both reach PREPARED,
                        // notifySeekingDone moves on to a seek.
                        audioStatus = AUDIO_TASK_STATUS_PREPARE;
                        videoStatus = VIDEO_TASK_STATUS_PREPARE;
                        notifyStatusChanged();
                        waitForStatus(STATUS_UPDATE);
                        break;
                    case STATUS_RELEASE:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_RELEASE");
                        // releasePreview clears preparing, so this is the loop's last pass.
                        releasePreview();
                        break;
                    case STATUS_RESTART:
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_RESTART");
                        // A restart is a seek to targetTime flagged by timing, so its duration
                        // counts as a loop seek; there is no wait, and the next pass enters
                        // STATUS_SEEKING.
                        pauseRequest = 0;
                        seekState = 0;
                        seekTarget = targetTime;
                        status = STATUS_SEEKING;
                        timing = true;
                        break;
                    case STATUS_RETRY:
                        // Differs from the update path only in putting the video worker into its
                        // retry state, which rebuilds with createVideoProcessor(true).
                        DebugLog.d(TAG, "mPreviewTask run : STATUS_RETRY");
                        updatePreview();
                        audioStatus = AUDIO_TASK_STATUS_PREPARE;
                        videoStatus = VIDEO_TASK_STATUS_RETRY;
                        notifyStatusChanged();
                        waitForStatus(STATUS_RETRY);
                        break;
                }
            }
            // Play duration in whole seconds, from loop start to release.
            previewStats.playDuration = (int) (System.currentTimeMillis() - time) / 1000;
            if (previewReporter != null) {
                previewReporter.report(previewStats);
            }
        }
    };

    /**
     * Video worker: builds a VideoPipeline on the surface, then polls videoStatus to render
     * frames, seek, or wait on the videoTask monitor. Failures go to retry or error, and once
     * running is cleared the loop ends in releaseVideo.
     */
    public final Runnable videoTask = new Runnable() {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            try {
                // An init failure sets STATUS_ERROR with code -20055; the coordinator then clears
                // running.
                if (!videoThreadRunning) {
                    videopipeline = new VideoPipeline(surface);
                    videopipeline.init();
                    videoThreadRunning = true;
                }
            } catch (Exception e) {
                UnifyCodeLog.e("TemplateVideoPreviewView", "video preview error : " + ExceptionUtils.getStackTraceString(e));
                previewErrorCode = MESSAGE_ERROR;
                previewStats.errorCode = -20055;
                previewStats.errorMessage = ExceptionUtils.getStackTraceString(e);
                synchronized (previewLock) {
                    status = STATUS_ERROR;
                    previewLock.notify();
                }
            }
            while (running) {
                try {
                    switch (videoStatus) {
                        case VIDEO_TASK_STATUS_RENDER:
                            // Past duration the worker stops rendering and reports completion,
                            // which ends playback only once audio has also completed.
                            if (videoTime > duration) {
                                videoStatus = VIDEO_TASK_STATUS_COMPLETE;
                            } else {
                                renderFrame();
                            }
                            break;
                        case VIDEO_TASK_STATUS_PAUSE:
                            // After the wait, the clock is rebased to the current position so the
                            // paused span is not counted as lateness. Example: paused at videoTime
                            // 2,000,000 µs, startTime becomes now minus 2,000,000 and the next
                            // frame is due at once.
                            waitWhileStatus(videoTask, videoStatus, VIDEO_TASK_STATUS_PAUSE);
                            startTime = System.nanoTime() / 1000 - videoTime;
                            break;
                        case VIDEO_TASK_STATUS_SEEKING:
                            // Rebases the clock so the seek target is due now; the playback clock
                            // is moved only when the target differs from the current position.
                            startTime = System.nanoTime() / 1000 - seekTarget;
                            if (videoTime != seekTarget) {
                                videoTime = seekTarget;
                                playbackClock.seek(videoTime);
                            }
                            // One frame is rendered at the target so it is on screen even when the
                            // seek ends in a pause.
                            renderFrame();
                            videoStatus = VIDEO_TASK_STATUS_SEEK_FINISH;
                            break;
                        case VIDEO_TASK_STATUS_SEEK_FINISH:
                            // Holding the videoTask monitor across notifyResumed and the wait
                            // means the coordinator's notifyStatusChanged, which needs the same
                            // monitor, cannot run until this thread is waiting, so its wake-up is
                            // not lost.
                            synchronized (videoTask) {
                                notifyResumed();
                                waitWhileStatus(videoTask, videoStatus, VIDEO_TASK_STATUS_SEEK_FINISH);
                            }
                            // Rebased again after the wait so pacing restarts from the seek target
                            // at the moment of resuming.
                            startTime = System.nanoTime() / 1000 - seekTarget;
                            break;
                        case VIDEO_TASK_STATUS_COMPLETE:
                            synchronized (videoTask) {
                                notifyEnd();
                                waitWhileStatus(videoTask, videoStatus, VIDEO_TASK_STATUS_COMPLETE);
                            }
                            break;
                        case VIDEO_TASK_STATUS_PREPARE:
                            // The old playback clock is released before createVideoProcessor
                            // builds its replacement; isSoft is false here and true in the retry
                            // case.
                            playbackClock.release();
                            createVideoProcessor(false);
                            videoStatus = VIDEO_TASK_STATUS_PREPARED;
                            break;
                        case VIDEO_TASK_STATUS_PREPARED:
                            synchronized (videoTask) {
                                // Reports readiness under the same monitor pattern; once audio is
                                // also prepared, the coordinator moves to a seek.
                                notifySeekingDone();
                                waitWhileStatus(videoTask, videoStatus, VIDEO_TASK_STATUS_PREPARED);
                            }
                            break;
                        case VIDEO_TASK_STATUS_RETRY:
                            playbackClock.release();
                            createVideoProcessor(true);
                            videoStatus = VIDEO_TASK_STATUS_PREPARED;
                            break;
                    }
                } catch (Throwable e) {
                    UnifyCodeLog.e("TemplateVideoPreviewView", "video preview error : " + ExceptionUtils.getStackTraceString(e));
                    // A second failure while retrying records retryCode and ends in error;
                    // continue re-checks running, which the coordinator clears.
                    if (previewStats.retrying) {
                        previewStats.retryCode = -30000;
                        previewStats.errorMessage = ExceptionUtils.getStackTraceString(e);
                        if (e instanceof PreviewException) {
                            previewStats.retryCode = ((PreviewException) e).getErrorCode();
                        }
                        previewErrorCode = MESSAGE_ERROR;
                        synchronized (previewLock) {
                            status = STATUS_ERROR;
                            previewLock.notify();
                        }
                        continue;
                    }
                    previewStats.errorCode = -30000;
                    previewStats.errorMessage = ExceptionUtils.getStackTraceString(e);
                    previewErrorCode = MESSAGE_ERROR;
                    if (e instanceof PreviewException) {
                        previewStats.errorCode = ((PreviewException) e).getErrorCode();
                        // -20001 also selects the decode-hard message for the user.
                        if (((PreviewException) e).getErrorCode() == -20001) {
                            previewErrorCode = MESSAGE_DECODE_HARD;
                        }
                    }
                    if (!PeacockHornConfig.enablePreviewRetry
                            || previewStats.errorCode == -20045
                            || previewStats.errorCode == -20001) {
                        synchronized (previewLock) {
                            status = STATUS_ERROR;
                            previewLock.notify();
                        }
                    } else {
                        // STATUS_RETRY makes the coordinator set videoStatus to RETRY and notify
                        // videoTask; this thread waits for that and skips the wait if it has
                        // already happened. retryCode 201 marks a retry begun from a render
                        // failure.
                        synchronized (previewLock) {
                            status = STATUS_RETRY;
                            previewLock.notify();
                        }
                        previewStats.retryCode = 201;
                        synchronized (videoTask) {
                            try {
                                if (videoStatus != VIDEO_TASK_STATUS_RETRY) {
                                    videoTask.wait();
                                }
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Reached once running is false; also releases the surface and surfaceTexture.
            releaseVideo();
        }
    };

    /**
     * Audio worker: creates the AudioTrack, seeks the audio pipeline to targetTime, then polls
     * audioStatus. Any exception ends the preview in STATUS_ERROR, with no retry path, and
     * releaseAudio runs afterwards.
     */
    public final Runnable audioTask = new Runnable() {

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            try {
                if (!audioThreadRunning) {
                    createAudioTrack();
                    audioPipeline.seek(targetTime);
                    audioThreadRunning = true;
                }
                while (running) {
                    switch (audioStatus) {
                        case AUDIO_TASK_STATUS_RENDER:
                            // play() runs only when the track is not yet started, after creation,
                            // a pause or a seek.
                            if (!audioPaused) {
                                audioTrack.play();
                                audioPaused = true;
                            }
                            flushAudio();
                            // Completion is checked before the catch-up wait, so the status test
                            // in that loop lets a finished stream leave it at once.
                            if (audioPipeline.getCurrentTime() > duration) {
                                audioStatus = AUDIO_TASK_STATUS_COMPLETE;
                            }
                            // Waits in 10 ms steps while the audio position is ahead of videoTime,
                            // which keeps sound from running ahead of the picture; the status test
                            // lets a pause or seek break the wait.
                            while (audioPipeline.getCurrentTime() > videoTime && audioStatus == AUDIO_TASK_STATUS_RENDER) {
                                // 音频超前时等待视频追上
                                synchronized (videoLock) {
                                    try {
                                        videoLock.wait(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        case AUDIO_TASK_STATUS_PAUSE:
                            // pause() stops output but keeps the queued data, so resuming
                            // continues where it stopped.
                            audioTrack.pause();
                            audioPaused = false;
                            waitWhileStatus(audioTask, audioStatus, AUDIO_TASK_STATUS_PAUSE);
                            break;
                        case AUDIO_TASK_STATUS_SEEKING:
                            audioPipeline.seek(seekTarget);
                            // flush, after the pause, drops PCM still queued from the old position,
                            // so playback resumes at the seek target.
                            audioTrack.pause();
                            audioTrack.flush();
                            audioPaused = false;
                            flushAudio();
                            audioStatus = AUDIO_TASK_STATUS_SEEK_FINISH;
                            break;
                        case AUDIO_TASK_STATUS_SEEK_FINISH:
                            // Holding the audioTask monitor across the notify and the wait keeps
                            // the coordinator's wake-up from arriving before this thread waits.
                            synchronized (audioTask) {
                                notifyResumed();
                                waitWhileStatus(audioTask, audioStatus, AUDIO_TASK_STATUS_SEEK_FINISH);
                            }
                            break;
                        case AUDIO_TASK_STATUS_COMPLETE:
                            synchronized (audioTask) {
                                notifyEnd();
                                waitWhileStatus(audioTask, audioStatus, AUDIO_TASK_STATUS_COMPLETE);
                            }
                            break;
                        case AUDIO_TASK_STATUS_PREPARE:
                            // Rebuilds the track, then waits in PREPARED until the video worker is
                            // also prepared.
                            prepareAudioTrack();
                            audioStatus = AUDIO_TASK_STATUS_PREPARED;
                            break;
                        case AUDIO_TASK_STATUS_PREPARED:
                            synchronized (audioTask) {
                                notifySeekingDone();
                                waitWhileStatus(audioTask, audioStatus, AUDIO_TASK_STATUS_PREPARED);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UnifyCodeLog.e("TemplateVideoPreviewView", "audio preview error : " + ExceptionUtils.getStackTraceString(e));
                previewErrorCode = MESSAGE_ERROR;
                previewStats.errorCode = -30000;
                previewStats.errorMessage = ExceptionUtils.getStackTraceString(e);
                if (e instanceof PreviewException) {
                    previewStats.errorCode = ((PreviewException) e).getErrorCode();
                    if (((PreviewException) e).getErrorCode() == -20001) {
                        previewErrorCode = MESSAGE_DECODE_HARD;
                    }
                }
                synchronized (previewLock) {
                    status = STATUS_ERROR;
                    previewLock.notify();
                }
            }
            releaseAudio();
        }
    };



    public final void updatePreview() {
        throw null;
    }

    /**
     * Stops all three loops: running ends the workers, preparing ends previewTask, and the notify
     * wakes workers blocked in waitWhileStatus so they see that running is false.
     */
    public final void releasePreview() {
        VideoLogger.getInstance().log(TemplateVideoPreviewView.class, "releasePreview : mStatus = " + status);
        running = false;
        preparing = false;
        notifyStatusChanged();

    }

    /**
     * Clears audioThreadRunning first so a later audioTask run creates a fresh track; exceptions
     * here are only printed.
     */
    public final void releaseAudio() {
        VideoLogger.getInstance().log(TemplateVideoPreviewView.class, "releaseAudio");
        try {
            audioThreadRunning = false;
            audioTrack.stop();
            audioTrack.release();
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The surface and texture are nulled after release, so the next onSurfaceTextureAvailable
     * stores the new texture instead of reattaching the old one. The rest is released inside a
     * try, where a failure only prints a stack trace; renderer is nulled so renderTexture rebuilds
     * it.
     */
    public final void releaseVideo() {
        VideoLogger.getInstance().log(TemplateVideoPreviewView.class, "releaseVideo");
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        try {
            videoThreadRunning = false;
            playbackClock.release();
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            videopipeline.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets STATUS_PLAYING and both worker states before the threads start, so each worker's first
     * pass renders and the coordinator's next pass announces playback.
     */
    public final void startPlayback() {
        status = STATUS_PLAYING;
        initPlayer();
        videoStatus = VIDEO_TASK_STATUS_RENDER;
        audioStatus = AUDIO_TASK_STATUS_RENDER;

        Jarvis.newThread("preivew_thread : audio", audioTask).start();
        Jarvis.newThread("preivew_thread : video", videoTask).start();
    }

    public final void initPlayer() {
        throw null;
    }

    /**
     * Replaces audioTrack: the old track is flushed, stopped and released before a streaming track
     * is built with the new format's rate, channel layout and sample width, using the platform
     * minimum buffer size.
     */
    public final void prepareAudioTrack() {
        audioFormat = AudioFormatUtil.createAudioFormat(null, 3);
        int minBufferSize = AudioTrack.getMinBufferSize(audioFormat.sampleRate,
                (audioFormat.channelCount == 2) ? android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO : android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO,
                (audioFormat.bitsPerSample == 16) ? android.media.AudioFormat.ENCODING_PCM_16BIT : android.media.AudioFormat.ENCODING_PCM_8BIT);
        audioTrack.flush();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                audioFormat.sampleRate,
                (audioFormat.channelCount == 2) ? android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO : android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO,
                (audioFormat.bitsPerSample == 16) ? android.media.AudioFormat.ENCODING_PCM_16BIT : android.media.AudioFormat.ENCODING_PCM_8BIT,
                minBufferSize, AudioTrack.MODE_STREAM);
        throw null;
    }

    /**
     * Builds the first streaming track; when no audioFormat is set yet, a default AudioFormat
     * supplies rate, channels and bit depth. Two channels map to stereo and anything else to mono;
     * 16 bits map to 16-bit PCM and anything else to 8-bit.
     */
    public final void createAudioTrack() {
        if (audioFormat == null) {
            audioFormat = new AudioFormat();
        }
        int minBufferSize = AudioTrack.getMinBufferSize(audioFormat.sampleRate,
                (audioFormat.channelCount == 2) ? android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO : android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO,
                (audioFormat.bitsPerSample == 16) ? android.media.AudioFormat.ENCODING_PCM_16BIT : android.media.AudioFormat.ENCODING_PCM_8BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                audioFormat.sampleRate,
                (audioFormat.channelCount == 2) ? android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO : android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO,
                (audioFormat.bitsPerSample == 16) ? android.media.AudioFormat.ENCODING_PCM_16BIT : android.media.AudioFormat.ENCODING_PCM_8BIT,
                minBufferSize, AudioTrack.MODE_STREAM);
    }

    public final void flushAudio() {
        throw null;
    }

    public void setAudioTrackVolume(float volume) {
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself; releaseVideo
     * releases it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    /**
     * Moves videoTime forward by one frame at DECODE_FRAME_RATE through TimeUtil2; the frameRate
     * field is not used here.
     */
    public final void updateVideoTime() {
        videoTime = TimeUtil2.nextFrameTime(videoTime, DECODE_FRAME_RATE);
    }

    /**
     * Sets the viewport to the video's own size while the playback clock produces the texture for
     * videoTime, then draws it and advances videoTime, so the next call produces the following
     * frame.
     */
    public final void renderFrame() {
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        playbackClock.process(videoTime);
        runVideoPipe(playbackClock.getTextureId());
        updateVideoTime();
    }

    /**
     * Paces, draws and presents one frame, then posts the position. Example: videoTime 1,500,000
     * µs gives a presentation time of 1,500,000,000 ns and a time update of 1500 ms.
     */
    public final void runVideoPipe(final int textureId) {

        if (DebugLog.isDebug()) {
            DebugLog.d(TAG, "runVideoPipe : handleTexture = " + videoTime + " \uff1await" + (videoTime - (System.nanoTime() / 1000 - startTime)));
        }

        // Blocks until the frame is due on the wall clock, and may move startTime forward when the
        // frame is late.
        startTime = syncFrameTime(frameLock, startTime, videoTime);

        adjustViewport();
        renderTexture(textureId);
        videopipeline.setPresentationTime(videoTime * 1000);
        videopipeline.swapBuffers();
        Message message = Message.obtain();
        message.what = MESSAGE_TIME_UPDATE;
        //转换为毫秒
        message.obj = (int) videoTime / 1000;
        previewHandler.sendMessage(message);

    }

    /**
     * Compares aspect ratios by cross-multiplying: videoWidth × view height > videoHeight × view
     * width means the video is wider than the view. Example: a 1920×1080 video in a 1080×1920 view
     * is wider, so center-crop uses setFitWidthViewport and fit-center uses setCenteredViewport.
     */
    public final void adjustViewport() {
        switch (scaleType) {
            case SCALE_CENTER_CROP:
                if (videoWidth * getMeasuredHeight() > videoHeight * getMeasuredWidth()) {
                    setFitWidthViewport();
                } else {
                    setCenteredViewport();
                }
                break;
            case SCALE_FIT_CENTER:
                if (videoWidth * getMeasuredHeight() > videoHeight * getMeasuredWidth()) {
                    setCenteredViewport();
                } else {
                    setFitWidthViewport();
                }
                break;
            case SCALE_FIT_HEIGHT:
                setFitWidthViewport();
                break;
            case SCALE_FIT_TOP:
                setFitHeightViewport();
                break;
            default:
                setCenteredViewport();
                break;
        }
    }


    /**
     * Uses the full view height and derives the width from the video aspect, centered
     * horizontally; x goes negative when that width exceeds the view, cropping both sides.
     * Example: 1920×1080 in 1080×1920 gives width 3413 and x −1166.
     */
    public final void setFitWidthViewport() {
        int width = getHeight() * videoWidth / videoHeight;
        int height = getHeight();
        playWidth = width;
        playHeight = height;
        int x = (getMeasuredWidth() - width) / 2;
        GLES20.glViewport(x, 0, width, height);
    }

    /**
     * Uses the full measured width and derives the height from the video aspect, with the
     * viewport's lower edge at GL y 0 and no centering.
     */
    public final void setFitHeightViewport() {
        int x = 0;
        int width = getMeasuredWidth();
        int height = getMeasuredWidth() * videoHeight / videoWidth;
        playWidth = width;
        playHeight = height;
        GLES20.glViewport(x, 0, width, height);
    }

    /**
     * Full measured width, height from the aspect, centered vertically; y goes negative when the
     * height exceeds the view. Example: 1920×1080 in a 1080×1920 view gives height 607 and y 656.
     */
    public final void setCenteredViewport() {
        int width = getMeasuredWidth();
        int height = getMeasuredWidth() * videoHeight / videoWidth;
        playWidth = width;
        playHeight = height;
        int y = (getMeasuredHeight() - height) / 2;
        GLES20.glViewport(0, y, width, height);
    }

    /**
     * On the soft path, records retryCode 202 when the video's shorter side exceeds the configured
     * maximum and 203 for a device below the configured level, with level 0 excluded; when both
     * hold, 203 wins because it is written last.
     */
    public final void createVideoProcessor(boolean isSoft) {
        if (isSoft) {
            if (Math.min(videoWidth, videoHeight) > PeacockHornConfig.maxPreviewResolution) {
                previewStats.retryCode = 202;
            }
            int deviceLevel = DeviceUtil.getDeviceLevel(getContext());
            if (deviceLevel < PeacockHornConfig.minDeviceLevel && deviceLevel != 0) {
                previewStats.retryCode = 203;
            }
            VideoLogger.getInstance().log(TemplateVideoPreviewView.class, "createSoftVideoProcessor :size =" + videoWidth + " - " + videoHeight + " : deviceLevel = " + deviceLevel);
        }
        if (DebugConfig.enabled) {
            int debuggable = getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        }
        new PlaybackClock.SoftProcessorBuilder().setSize(videoWidth, videoHeight);
        throw null;
    }

    /**
     * Creates the renderer lazily at the video's size on first draw; releaseVideo nulls it, so the
     * next session builds a new one.
     */
    public final void renderTexture(int textureId) {
        if (renderer == null) {
            renderer = new TextureRenderer(videoWidth, videoHeight, true);
        }
        renderer.draw(textureId);
    }

    public int getPlayWidth() {
        return playWidth;
    }

    public int getPlayHeight() {
        return playHeight;
    }

    /**
     * With adjustVideoSize set and a viewport already chosen, the view sizes itself to the played
     * area; otherwise it measures normally. playWidth and playHeight are set only while rendering,
     * so measures before the first frame are normal.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adjustVideoSize) {
            if (playHeight == 0 || playWidth == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(playWidth, playHeight);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        //textureView复用时把之前保存的surfaceTexture重新设置回来
        if (this.surface != null && this.surfaceTexture != null) {
            setSurfaceTexture(this.surfaceTexture);
            return;
        }
        this.surfaceTexture = surface;
        this.surface = new Surface(surface);
        DebugLog.d(TAG, "onSurfaceTextureAvailable mStatus = STATUS_START");
        // Wakes previewTask only if it is waiting for a surface; in any other state the surface is
        // just stored for later.
        synchronized (previewLock) {
            if (status == STATUS_WAITING) {
                previewLock.notify();
            }
        }
    }

    public void setSeekCompletionCallback(SeekCallback callback) {
        seekCallback = callback;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setAudioAttachTrackVolume(float volume) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public void setPreviewReporter(PreviewReporter previewReporter) {
        this.previewReporter = previewReporter;
    }

    /**
     * Forwards the seek target in milliseconds; the callback's boolean result is ignored.
     */
    public final void notifyStateChange(int message) {
        if (seekCallback != null) {
            seekCallback.onSeek(message);
        }
    }

    /**
     * Pairs the posted position in milliseconds with the playback clock's duration.
     */
    public final void notifyTimeUpdate(int time) {
        if (statusListener != null) {
            statusListener.previewTimeUpdate(time, playbackClock.getDuration());
        }
    }

    public final void notifyError(String message) {
        if (statusListener != null) {
            statusListener.previewError(message);
        }
    }

    public void setAdjustVideoSize(boolean adjustVideoSize) {
        this.adjustVideoSize = adjustVideoSize;
    }

    /**
     * Position in milliseconds, converted from the microsecond videoTime.
     */
    public int getCurrentPosition() {
        return (int) videoTime / 1000;
    }

    /**
     * previewTimeUpdate, previewError and previewFinish arrive through PreviewHandler, while
     * previewStateChange is called directly on the coordinator thread.
     */
    public interface StatusListener {
        void previewTimeUpdate(int time, int duration);

        void previewError(String message);

        void previewStateChange(boolean status);

        void previewFinish();
    }


    public final void notifyFinish() {
        if (statusListener != null) {
            statusListener.previewFinish();
        }
    }

    /**
     * Receives the seek target in milliseconds after each completed seek, through PreviewHandler.
     */
    public interface SeekCallback {
        boolean onSeek(int time);
    }

    /**
     * Wakes the worker waiting on each task's monitor so it re-reads its status; each notify runs
     * while holding the matching monitor, as Object.notify requires.
     */
    public final void notifyStatusChanged() {
        synchronized (audioTask) {
            audioTask.notify();
        }
        synchronized (videoTask) {
            videoTask.notify();
        }
    }

    /**
     * Synchronized on the view so the two workers' both-ready checks run one at a time: the first
     * to arrive finds the other not yet prepared and does nothing, and the second moves the
     * coordinator to a seek. A queued pendingSeek takes priority over targetTime and is consumed.
     */
    public final synchronized void notifySeekingDone() {
        if (videoStatus == VIDEO_TASK_STATUS_PREPARED && audioStatus == AUDIO_TASK_STATUS_PREPARED) {
            synchronized (previewLock) {
                if (pendingSeek != -1) {
                    seekTarget = pendingSeek;
                    pendingSeek = -1;
                } else {
                    seekTarget = targetTime;
                }
                status = STATUS_SEEKING;
                previewLock.notify();
            }
        }
    }

    /**
     * Same both-workers rule for completion: only when video and audio have both completed does
     * status become STATUS_END and MESSAGE_FINISH get posted.
     */
    public final synchronized void notifyEnd() {
        if (videoStatus == VIDEO_TASK_STATUS_COMPLETE && audioStatus == AUDIO_TASK_STATUS_COMPLETE) {
            synchronized (previewLock) {
                status = STATUS_END;
                previewHandler.sendEmptyMessage(MESSAGE_FINISH);
                previewLock.notify();
            }
        }
    }

    /**
     * Runs when both workers have finished a seek: records the seek time as a loop or user seek,
     * posts the target position, then picks the next state. retryPending wins with STATUS_UPDATE;
     * otherwise pauseRequest selects pause or play, and a queued pendingSeek overrides either with
     * another seek.
     */
    public final synchronized void notifyResumed() {
        if (videoStatus == VIDEO_TASK_STATUS_SEEK_FINISH && audioStatus == AUDIO_TASK_STATUS_SEEK_FINISH) {
            synchronized (previewLock) {
                if (seekStartTime != -1) {
                    if (timing) {
                        //打点
                        previewStats.recordLoopSeekTime(System.currentTimeMillis() - seekStartTime);
                    } else {
                        previewStats.recordSeekTime(System.currentTimeMillis() - seekStartTime);
                    }
                    timing = false;
                }
                Message message = new Message();
                message.what = MESSAGE_STATE_CHANGE;
                // Seek target converted to milliseconds for the seek callback.
                message.obj = (int) seekTarget / 1000;
                previewHandler.sendMessage(message);
                if (retryPending) {
                    retryPending = false;
                    status = STATUS_UPDATE;
                    previewLock.notify();
                    return;
                }
                if (pauseRequest == 1) {
                    status = STATUS_PAUSE;
                } else {
                    status = STATUS_PLAYING;
                }
                if (pendingSeek != -1) {
                    seekTarget = pendingSeek;
                    pendingSeek = -1;
                    status = STATUS_SEEKING;
                }
                previewLock.notify();
            }
        }
    }

    /**
     * Blocks once on previewLock, only if status still equals the state being handled; the check
     * runs under the lock, so a change made under previewLock before this point is not waited
     * through. Any wake-up returns, and the caller's loop re-reads status.
     */
    public final void waitForStatus(int status) {
        synchronized (previewLock) {
            try {
                if (this.status == status) {
                    previewLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Waits once on the given monitor if the status value the caller passed equals waitingStatus;
     * it returns at once when running is false, so a worker asked to stop does not start a wait.
     * The caller's loop re-reads the live status after any wake-up.
     */
    public final void waitWhileStatus(Object lock, int currentStatus, int waitingStatus) {
        synchronized (lock) {
            if (!running) {
                return;
            }
            if (currentStatus == waitingStatus) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 等待到帧时间，落后时重置起始时间并记录延迟
    public final long syncFrameTime(Object lock, long startTime, long frameTime) {
        // All times are in microseconds, and wait is how far the frame lies ahead of the elapsed
        // wall time. Example: startTime 1,000,000, now 1,020,000 and frameTime 33,333 give wait
        // 13,333, slept as 13 ms plus 333,000 ns.
        if (startTime > 0) {
            long wait = frameTime - (System.nanoTime() / 1000 - startTime);
            if (wait > 0) {
                if (firstFrame) {
                    previewStats.firstFrameDelay = 0;
                    firstFrame = false;
                }
                synchronized (lock) {
                    try {
                        lock.wait(wait / 1000, (int) (1000 * (wait % 1000)));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // For a late frame, startTime is rebased so this frame counts as on time and later
                // frames are measured from now. Example: wait −16,667 records a delay of 16 ms for
                // the first frame, or while playing.
                startTime = System.nanoTime() / 1000 - frameTime;
                if (firstFrame) {
                    previewStats.firstFrameDelay = Math.abs(wait / 1000);
                    firstFrame = false;
                } else if (status == STATUS_PLAYING){
                    previewStats.addFrameDelay(Math.abs(wait / 1000));
                }
            }
            return startTime;
        } else {
            // With no clock yet, starts one at the current time without waiting.
            return System.nanoTime() / 1000;
        }
    }

    /**
     * Delivers worker events on the handler's looper; it holds the view weakly, so queued messages
     * do not keep the view alive, and it drops messages once the view is collected.
     */
    public static final class PreviewHandler extends Handler {

        public WeakReference<TemplateVideoPreviewView> viewRef;

        public PreviewHandler(TemplateVideoPreviewView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TemplateVideoPreviewView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Maps message codes to listener calls; the three error codes become different
            // user-facing error texts.
            switch (msg.what) {
                case MESSAGE_TIME_UPDATE:
                    view.notifyTimeUpdate((int) msg.obj);
                    break;
                case MESSAGE_ERROR:
                    view.notifyError("视频播放出错，建议重启app再查看");
                    break;
                case MESSAGE_DECODE_HARD:
                    view.notifyError("本地素材已丢失，请重新编辑");
                    break;
                case MESSAGE_STORAGE_DENIED:
                    view.notifyError("没有存储权限，请赋予权限后再查看");
                    break;
                case MESSAGE_FINISH:
                    view.notifyFinish();
                    break;
                case MESSAGE_STATE_CHANGE:
                    view.notifyStateChange((int) msg.obj);
                    break;
                default:
                    break;

            }
        }
    }

}
