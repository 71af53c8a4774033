/*
 * Plays synthesized speech through an Android AudioTrack in streaming mode with 16-bit mono PCM.
 * play checks the key and text, then realPlay either starts synthesis through TTSManager or, while
 * another task is running, queues the request in nextTaskList; playNextText drains that queue one
 * entry at a time. Each PlayCallback.onData starts a worker thread that pulls chunks by segment id
 * and writes them into the track, treating negative return codes as buffering, end of data or
 * errors. stopPlay, pause and resume work with that thread through interrupts and the atomic flags
 * isReleasePlayer and isPausing, and results go to the custom callback held by TTSManager.
 * Buffering counts and time to first data are uploaded as monitoring indicators.
 */
package com.meituan.ai.speech.tts.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.base.log.CatMonitor;
import com.meituan.ai.speech.base.utils.NetworkUtils;
import com.meituan.ai.speech.tts.TTSConfig;
import com.meituan.ai.speech.tts.TTSManager;
import com.meituan.ai.speech.tts.constant.TtsGlobalConfig;
import com.meituan.ai.speech.tts.data.RequestData;
import com.meituan.ai.speech.tts.log.SPLog;
import com.meituan.ai.speech.tts.log.TtsReporter;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

@Keep
public class TTSPlayer {

    private static final String TAG = "TTSPlayer";

    /**
     * Set to true once stopPlay has stopped and released the track, and reset to false only when
     * initPlayer builds a new one; checkAudioTrackInit treats a released track as unusable even
     * while the reference is still non-null.
     */
    private final AtomicBoolean isReleasePlayer = new AtomicBoolean(false);

    /**
     * Checked in onData: once 20 buffering reads (-1) have been counted without a successful read
     * between them, the next onData reports 100103 instead of starting a play thread.
     */
    private static final int BUFFER_MAX_COUNT = 20;

    /**
     * The current reader/writer thread; stopPlay and pause interrupt it so its loop ends at the
     * next condition check.
     */
    private Thread playThread;

    /**
     * A new value is created on each play call and cleared by stopPlay; resume reuses it to
     * restart reading the same segment.
     */
    private String currentSegmentId;

    /**
     * Copied from the config in realPlay; when true, reaching the end of data (-2) reports
     * onPlayEnd but leaves the track running.
     */
    private boolean noAutoStop;

    /**
     * Size in bytes of both the AudioTrack buffer and each chunk read from TTSManager; set in
     * initPlayer and zeroed when the track is released.
     */
    private int bufSize;

    private AudioTrack trackPlayer;

    /**
     * Fetched from TTSManager when a segment has been fully read; the first entry of element 0
     * supplies the request time for the first play time.
     */
    private List<RequestData>[] requestState;

    //缓冲重试机制
    private final AtomicInteger bufferRequestCount = new AtomicInteger(0);

    /**
     * Set by pause and cleared by resume and stopPlay; while it is set, onData refuses to start a
     * play thread and reports a failure.
     */
    private final AtomicBoolean isPausing = new AtomicBoolean(false);

    /**
     * Wall-clock milliseconds of the first onData since the last stop, with -1 meaning unset; a
     * request sent at 1000 with first data at 1350 gives a reported play time of 350.
     */
    private long firstRequestPlayDataTime = -1;

    /**
     * Requests that arrived while a task was running, kept in arrival order; playNextText takes
     * them from the front.
     */
    private final List<PlayTask> nextTaskList = new ArrayList<>();

    /**
     * Stream type passed to the AudioTrack constructor; it changes only through Builder.
     */
    private int audioSource = AudioManager.STREAM_MUSIC;

    /**
     * The only way to obtain a player, because the constructor is private; the stream type
     * defaults to STREAM_MUSIC unless setAudioSource is called.
     */
    @Keep
    public static class Builder {
        private int audioSourceType = AudioManager.STREAM_MUSIC;

        public Builder setAudioSource(int audioSource) {
            this.audioSourceType = audioSource;
            return this;
        }

        public TTSPlayer build() {
            TTSPlayer ttsPlayer = new TTSPlayer();
            ttsPlayer.setAudioSource(audioSourceType);
            return ttsPlayer;
        }
    }

    /**
     * 创建播放音频的,方便播放数据走这里，出错了也走这里
     */
    private void createPlayThread(final String segmentId, boolean isFirstTask) {

        if (segmentId == null) {
            return;
        }

        // The thread plays one run of reads; any negative read ends it, so after buffering the
        // next onData starts a fresh thread for the same segment.
        playThread = Jarvis.newThread("speechTts-play", new Runnable() {
            int len;

            @Override
            public void run() {

                // A released or uninitialized track is reported as 100100 before play() is ever
                // called on it.
                if (!checkAudioTrackInit()) {
                    stopPlay(false);
                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack" +
                            "初始化失败，不能play，isReleasePlayer=" + isReleasePlayer.get());
                    return;
                }
                try {
                    trackPlayer.play();
                } catch (Exception e) {
                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100101, "AudioTrack play失败, e=" + e.getMessage());
                    return;
                }
                // The size is copied once at start, so stopPlay zeroing bufSize later does not
                // shrink a buffer the loop is already using.
                final int bufferSize = bufSize;
                final byte[] voiceData = new byte[bufferSize];
                boolean shouldNotifyPlayStart = true;
                do {

                    // A non-negative result is the number of bytes filled; -1 means data is not
                    // ready yet, -2 means everything has been read, and lower values are errors.
                    len = TTSManager.getInstance().getVoiceData(segmentId, voiceData);
                    SPLog.INSTANCE.d(TAG, "读取语音数据的长度=" + len + " buffer_size=" + bufferSize);
                    // -1缓冲 , -2全部读取完毕
                    if (len >= 0) {
                        // A successful read resets the buffering count, so only consecutive
                        // buffering reads move toward the limit checked in onData.
                        bufferRequestCount.set(0);
                        // Checked before every write because stopPlay can run on another thread
                        // between two reads and release the track.
                        if (isReleasePlayer.get() || trackPlayer == null || trackPlayer.getPlayState() ==
                                AudioTrack.PLAYSTATE_STOPPED) {
                            stopPlay(false);
                            TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化失败，" +
                                    "不能write， isReleasePlayer=" + isReleasePlayer.get());
                        } else {
                            try {
                                // onPlayStart fires once per thread and only for the first task,
                                // so threads started by resume or by buffering recovery do not
                                // repeat it.
                                if (shouldNotifyPlayStart && isFirstTask) {
                                    shouldNotifyPlayStart = false;
                                    TTSManager.getInstance().getCustomCallback().onPlayStart();
                                }
                                // In streaming mode the write blocks until the chunk is queued,
                                // which paces this loop to playback speed.
                                int ret = trackPlayer.write(voiceData, 0, len);
                                // These error codes are reported, but the loop still goes on to
                                // the next read.
                                if (ret == AudioTrack.ERROR_DEAD_OBJECT || ret == AudioTrack.ERROR_INVALID_OPERATION || ret ==
                                        AudioTrack.ERROR_BAD_VALUE) {
                                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100101, "AudioTrack write失败， " +
                                            "ret=" + ret);
                                }
                            } catch (Exception e) {
                                stopPlay(false);
                                TTSManager.getInstance().getCustomCallback().onPlayFailed(100101, "AudioTrack write失败, e=" + e.getMessage());
                            }
                        }
                    } else if (len == -1) {

                        // The loop condition ends this thread after a -1, and a new thread comes
                        // only from the next onData.
                        SPLog.INSTANCE.d(TAG, "开始缓冲语音数据");

                        //正在缓冲数据
                        bufferRequestCount.set(bufferRequestCount.get() + 1);
                        TTSManager.getInstance().getCustomCallback().onPlayBuffer();

                    } else if (len == -2) {
                        SPLog.INSTANCE.d(TAG, "读取完全部的语音数据");

                        //上传数据
                        uploadCatBufferCount();

                        // Fetched only when the segment has ended, so getRequestState returns the
                        // previous segment's value or null until then.
                        requestState = TTSManager.getInstance().getPlayRequestState(segmentId);

                        // 上传play time
                        if (requestState != null && requestState.length > 0 && requestState[0] != null && requestState[0].size() > 0 && firstRequestPlayDataTime != -1) {
                            // The reported time is the first data arrival minus the first request
                            // time; the guard skips the upload when no request is recorded or no
                            // data ever arrived.
                            uploadCatFirstPlayTime(firstRequestPlayDataTime - requestState[0].get(0).getRequestTime());
                        }
                        // Reset so the next segment starts counting buffering from zero.
                        bufferRequestCount.set(0);
                        // Without noAutoStop the track is stopped and released before onPlayEnd is
                        // reported.
                        if (!noAutoStop) {
                            stopPlay(false);
                        }
                        TTSManager.getInstance().getCustomCallback().onPlayEnd();

                    } else {
                        // Codes below -2 stop playback before the error is reported through
                        // handleGetDataError.
                        SPLog.INSTANCE.e(TAG, "读取数据出错，len=" + len);
                        bufferRequestCount.set(0);
                        stopPlay(false);
                        handleGetDataError(len);
                    }
                } while (len >= 0 && !Thread.currentThread().isInterrupted());  //直到没有更多的数据返回为止
            }
        });
        playThread.start();
    }

    /**
     * Maps -3 to -6 onto 100401 to 100404 one to one; any other code, for example -7, becomes
     * 100400.
     */
    private void handleGetDataError(int code) {
        switch (code) {
            case -6:
                //获取语音数据失败 读取出错
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100404, "获取语音，读取出错");
                break;
            case -5:
                //获取语音数据失败 计算错误
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100403, "获取语音，计算错误");
                break;
            case -4:
                //获取语音请求任务为空
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100402, "获取语音，任务为空");
                break;
            case -3:
                //设置的segmentId不同于正在播放的
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100401, "设置的segmentId不同于正在播放的");
                break;
            default:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100400, "数据错误");
        }
    }

    private void initPlayer(int sampleRate) {

        // If the minimum buffer size cannot be computed, 6400 bytes is used instead; at a 16000 Hz
        // mono 16-bit rate (32000 bytes per second) that is 200 ms of audio.
        bufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat
                .ENCODING_PCM_16BIT);
        if (bufSize == AudioTrack.ERROR || bufSize == AudioTrack.ERROR_BAD_VALUE) {
            bufSize = 6400;
        }

        // Cleared first so that a constructor exception leaves null, which realPlay checks right
        // after.
        trackPlayer = null;
        try {
            trackPlayer = new AudioTrack(audioSource,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufSize,
                    AudioTrack.MODE_STREAM);
            // A new track clears the released flag so checkAudioTrackInit can accept it.
            isReleasePlayer.set(false);
        } catch (Exception e) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化ERROR, bufSize=" + bufSize +
                    "， e=" + e.getMessage());
        }
    }

    /**
     * Usable only when the track exists, reports STATE_INITIALIZED and has not been released by
     * stopPlay.
     */
    private boolean checkAudioTrackInit() {
        return trackPlayer != null && trackPlayer.getState() == AudioTrack.STATE_INITIALIZED && !isReleasePlayer.get();
    }

    private TTSPlayer() {

    }

    private void realPlay(String appKey, String text, TTSConfig config) {

        // Only one synthesis task runs at a time; while TTSManager reports one in progress, the
        // request is queued instead.
        if (!TTSManager.getInstance().hasPlayTaskPerforming()) {

            // A still-usable track is reused; otherwise a new one is built at the config's sample
            // rate.
            if (!checkAudioTrackInit()) {
                initPlayer(config.getSampleRate());
                if (trackPlayer == null) {
                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化失败");
                    return;
                }
            }
            TTSManager.getInstance().getCustomCallback().onPlayReady();
            noAutoStop = config.getNoAutoStop();
            // Synthesis runs in TTSManager under the current segment id, and the callback below
            // drives playback as data arrives.
            TTSManager.getInstance().translateAndPlayVoice(appKey, text, currentSegmentId, config, new PlayCallback() {

                @Override
                public void onFailed(String segmentId, int errorCode, String message) {

                    SPLog.INSTANCE.e(TAG, "TTSPlayer---失败 segmentId=" + segmentId + "  code=" + errorCode + "   message=" + message);

                    // A synthesis failure tears the track down first, so a later play has to
                    // rebuild it in realPlay.
                    stopPlay(false);

                    TTSManager.getInstance().getCustomCallback().onPlayFailed(errorCode, message);
                }

                @Override
                public void onData(String segmentId, boolean isFirstTask) {

                    if (firstRequestPlayDataTime == -1) {
                        // 记录下第一段音频数据返回的时间
                        firstRequestPlayDataTime = System.currentTimeMillis();
                    }

                    //判断重试加载是否超过上限
                    if (bufferRequestCount.get() >= BUFFER_MAX_COUNT) {
                        // Reached after too many buffering reads with no successful read between
                        // them; playback is stopped instead of retried.
                        SPLog.INSTANCE.e(TAG, "缓冲重试次数超过最大值，已经重试次数=" + bufferRequestCount);
                        stopPlay(false);
                        TTSManager.getInstance().getCustomCallback().onPlayFailed(100103, "设置的segmentId不同于正在播放的");
                        return;
                    }

                    // A track that failed to initialize, or a pause request, stops playback rather
                    // than starting a thread that could not write.
                    if (trackPlayer == null || trackPlayer.getState() != AudioTrack.STATE_INITIALIZED || isPausing.get()) {
                        stopPlay(false);
                        TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化失败， " +
                                "不能开启播放线程， isReleasePlayer=" + isReleasePlayer.get());
                        return;
                    }

                    if (!isPausing.get()) {
                        // Each data notification starts a new thread for the segment; this is how
                        // reading resumes after a buffering read ended the previous thread.
                        createPlayThread(segmentId, isFirstTask);
                    }
                }
            });
        } else {

            // The queued task is not started automatically; it waits for playNextText.
            TtsReporter.reportCallMethod("有播放任务正在执行");

            PlayTask playTask = new PlayTask();
            playTask.appKey = appKey;
            playTask.text = text;
            playTask.config = config;
            nextTaskList.add(playTask);
        }

    }

    public boolean isPaused() {
        // Every state query returns false once the track is released, whatever the track's last
        // play state.
        return checkAudioTrackInit() && trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public boolean isPlaying() {
        return checkAudioTrackInit() && trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    /**
     * AudioTrack is stopped, previously called AudioTrack.stop(), or it is just initialized and not played.
     */
    public boolean isStopped() {
        return checkAudioTrackInit() && trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
    }

    /**
     * 开始播放文本
     *
     * @param appKey   appKey/AuthToken
     * @param text     文本
     * @param config   config
     * @param callback callback
     */
    public void play(String appKey, String text, TTSConfig config, TTSPlayerCallback
            callback) {

        // A new id is created even when the checks below then fail.
        currentSegmentId = TTSManager.getInstance().createSegmentId();

        //设置callback监听
        TTSManager.getInstance().getCustomCallback().setUserTtsPlayerCallback(callback);

        //参数校验
        String secretKey = TTSManager.getInstance().getAuthSecretKey(appKey);

        // The secret key is looked up from the app key, and a missing key fails with 100001 before
        // any global configuration is changed.
        if (TextUtils.isEmpty(secretKey)) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100001, "鉴权参数缺失");
            return;
        }

        TtsGlobalConfig.INSTANCE.setAppKey(appKey);
        TtsGlobalConfig.INSTANCE.setSecretKey(secretKey);

        if (TextUtils.isEmpty(text)) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100201, "文本为空");
            return;
        }

        // The limit counts UTF-16 code units, because it uses String.length.
        if (text.length() > 500) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100202, "文本最长支持500字");
            return;
        }

        // A null config is replaced by defaults, so realPlay always receives one.
        if (config == null) {
            config = new TTSConfig();
        }

        realPlay(appKey, text, config);
    }

    /**
     * 播放complete回调后，调用此方法，播放下一个
     */
    public boolean playNextText() {

        TtsReporter.reportCallMethod("播放下一个文本");

        // Returns false while a task is still running or the queue is empty; otherwise starts the
        // oldest queued request.
        if (TTSManager.getInstance().hasPlayTaskPerforming() || nextTaskList.size() == 0) {
            return false;
        }

        PlayTask playTask = nextTaskList.remove(0);
        realPlay(playTask.appKey, playTask.text, playTask.config);

        return true;
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Passes true so that onPlayStop is reported; internal stops pass false.
        stopPlay(true);
    }

    private void stopPlay(boolean isCallStop) {

        // Only an initialized track that is not already stopped is torn down; in every case
        // TTSManager's voice playback is stopped at the end.
        if (trackPlayer != null && trackPlayer.getPlayState() != AudioTrack.PLAYSTATE_STOPPED && trackPlayer.getState()
                == AudioTrack.STATE_INITIALIZED) {

            if (playThread != null) {
                playThread.interrupt();
            }
            isPausing.set(false);
            currentSegmentId = null;
            noAutoStop = false;
            firstRequestPlayDataTime = -1;

            // The flag ensures stop and release run at most once for each track.
            if (!isReleasePlayer.get()) {
                isReleasePlayer.set(true);
                bufSize = 0;
                try {
                    trackPlayer.stop();
                    trackPlayer.release();
                    if (isCallStop) {
                        TTSManager.getInstance().getCustomCallback().onPlayStop();
                    }
                } catch (Exception e) {
                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100104, "AudioTrack stop失败," +
                            " e=" + e.getMessage());
                }
            }
        }

        TTSManager.getInstance().stopPlayVoice();
    }

    /**
     * 暂停
     */
    public void pause() {
        TtsReporter.reportPlayerPause();
        // Set before the play-state check so that an onData arriving during the pause will not
        // start a new thread.
        isPausing.set(true);
        if (isPlaying()) {
            if (playThread != null) {
                // The interrupt ends the reading loop, while pausing the track keeps its position
                // and queued data.
                playThread.interrupt();
            }
            try {
                trackPlayer.pause();
                TTSManager.getInstance().getCustomCallback().onPlayPause();
            } catch (Exception e) {
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100105, e.getMessage());
            }
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        TtsReporter.reportPlayerResume();
        isPausing.set(false);
        // Reading of the current segment restarts with isFirstTask false, so onPlayStart is not
        // reported again.
        if (isPaused() || !isPlaying()) {
            createPlayThread(currentSegmentId, false);
        }
    }

    private void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public List<RequestData>[] getRequestState() {
        return requestState;
    }

    @Keep
    public class PlayTask {
        public String appKey;
        public String text;
        public TTSConfig config;

        private PlayTask() {
        }
    }

    /**
     * Uploads the number of buffering reads for the segment as the tts-buffer_count indicator,
     * with the app key in the secretKey parameter.
     */
    private void uploadCatBufferCount() {
        try {

            //params
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("secretKey", TtsGlobalConfig.INSTANCE.getAppKey()));

            //values
            List<Float> values = new ArrayList<>();
            // The count is sent as a float because the indicator values are a list of floats.
            values.add(bufferRequestCount.get() * 1.0f);
            Pair indicator = new Pair<>("tts-buffer_count", values);
            List<Pair> indicators = new ArrayList<>();
            indicators.add(indicator);
            CatMonitor.INSTANCE.uploadCustomIndicator(TTSManager.getInstance().getContext(), indicators, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the time to first data as tts-play_time, tagged with the network type; failures are
     * only printed.
     */
    private void uploadCatFirstPlayTime(long playTime) {

        try {

            String netWorkType = "";
            int netWorkTypeId = NetworkUtils.getAPNType(TTSManager.getInstance().getContext());
            switch (netWorkTypeId) {
                // Type 0 skips the upload entirely, and ids not listed below send an empty
                // net_type.
                case 0:
                    return;
                case 1:
                    netWorkType = "WIFI";
                    break;
                case 2:
                    netWorkType = "2G";
                    break;
                case 3:
                    netWorkType = "3G";
                    break;
                case 4:
                    netWorkType = "4G";
                    break;
                case 5:
                    netWorkType = "ETHERNET";
                    break;
                default:

            }

            //params
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("secretKey", TtsGlobalConfig.INSTANCE.getAppKey()));
            params.add(new Pair<>("net_type", netWorkType));

            //values
            List<Float> values = new ArrayList<>();
            values.add(playTime * 1.0f);
            Pair indicator = new Pair<>("tts-play_time", values);
            List<Pair> indicators = new ArrayList<>();
            indicators.add(indicator);
            CatMonitor.INSTANCE.uploadCustomIndicator(TTSManager.getInstance().getContext(), indicators, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
