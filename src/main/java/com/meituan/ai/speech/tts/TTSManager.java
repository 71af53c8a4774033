/*
 * Converts text to speech through one shared manager that splits text into segments, builds a
 * SpeechTask and hands it to a cache router that fetches and buffers the audio. Play requests go
 * through translateAndPlayVoice: one runs at a time, and later ones wait in a FIFO queue until
 * performNextPlayTask starts them. Plain synthesis requests go through translateToVoice and get
 * their audio back through the custom callback. The single cache listener routes each event by
 * comparing the task's segment id with currentPlaySegmentId. The instance exists only after
 * Builder.build, which also sets up the HTTP factory, auth data and monitoring.
 */
package com.meituan.ai.speech.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.meituan.ai.speech.base.log.CatMonitor;
import com.meituan.ai.speech.base.utils.NetworkUtils;
import com.meituan.ai.speech.tts.cache.CacheListener;
import com.meituan.ai.speech.tts.cache.SpeechCache;
import com.meituan.ai.speech.tts.cache.impl.CacheRouter;
import com.meituan.ai.speech.tts.constant.TtsGlobalConfig;
import com.meituan.ai.speech.tts.custom.CustomTtsCallback;
import com.meituan.ai.speech.tts.data.RequestData;
import com.meituan.ai.speech.tts.log.SPLog;
import com.meituan.ai.speech.tts.log.TtsReporter;
import com.meituan.ai.speech.tts.net.CallFactoryHolder;
import com.meituan.ai.speech.tts.player.PlayCallback;
import com.meituan.ai.speech.tts.text.TextSegment;
import com.meituan.ai.speech.tts.text.TextSplitter;
import com.meituan.android.singleton.CallFactorySingleton;
import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

@Keep
public class TTSManager {
    private static final String TAG = "TTSManager";
    /**
     * Set by each Builder.build call, so getInstance returns null until the first build and the
     * latest build afterwards.
     */
    private static TTSManager instance;
    private Context context;                                              //上下文

    /**
     * Maps a token to a list holding the token at index 0, its secret at index 1 and, once
     * appendToken runs, an access token at index 2.
     */
    private final Map<String, ArrayList<String>> auths = new HashMap<>();           //预置的鉴权信息
    /**
     * Guarded by its own monitor in performNextPlayTask and the play worker, so the check of
     * cacheManager.isAvailable and the enqueue or start happen as one step.
     */
    private final List<PlayTask> playWorkList = new ArrayList<>();                  //准备要播放的任务列表

    /**
     * Shared by play and synthesis tasks; isAvailable returning true is what this class treats as
     * a play task running.
     */
    private final SpeechCache cacheManager = new CacheRouter();                 //缓存管理器
    private PlayCallback playCallback;                                   //播放回调
    /**
     * Minimum buffered bytes before a play task reports ready; starts at 16000 and is overwritten
     * by initMinBufferTime on each request.
     */
    private int playBufferThreshold = 16000;                               //缓存的最小阈值
    /**
     * Same as the play threshold but used by translateToVoice; both are always set to equal
     * values.
     */
    private int commonBufferThreshold = 16000;                               //缓存的最小阈值

    /**
     * Worker pool of 5 threads that does the text splitting and task creation off the caller's
     * thread.
     */
    private final ExecutorService performThreadPool = Jarvis.newFixedThreadPool("speechTts-ttsToVoice", 5); //任务执行线程池
    /**
     * The only link between cache events and the play callback: events whose segment id equals
     * this go to playCallback, all others go to customCallback.
     */
    private String currentPlaySegmentId;                                        //播放回调的segmentId(用以识别播放回调)
    private final CustomTtsCallback customCallback = new CustomTtsCallback();      //自定义的回调方法

    /**
     * 播放任务信息
     */
    public class PlayTask {
        /**
         * One queued play request, kept together so the id, prepared task and callback become
         * current at the same moment.
         */
        public String segmentId;
        public SpeechTask request;
        public PlayCallback callback;
    }

    /**
     * 设置鉴权参数
     *
     * @param token      token
     * @param authParams authParams
     */
    private void appendAuthParams(String token, String authParams) {
        // Empty token or secret is ignored, so a Builder without auth params leaves the map and
        // global config untouched.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(authParams)) {
            return;
        }
        // Capacity 3 leaves room for the access token that appendToken inserts at index 2.
        ArrayList<String> list = new ArrayList<>(3);
        list.add(0, token);
        list.add(1, authParams);
        auths.put(token, list);

        // The latest registered pair also becomes the global app key and secret.
        TtsGlobalConfig.INSTANCE.setAppKey(token);
        TtsGlobalConfig.INSTANCE.setSecretKey(authParams);
    }

    /**
     * 为已有的鉴权信息追加访问令牌
     *
     * @param token       token
     * @param accessToken 追加的令牌
     */
    public void appendToken(String token, String accessToken) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Only tokens already registered through appendAuthParams get the access token; unknown
        // tokens are ignored.
        ArrayList<String> list = auths.get(token);
        if (list != null) {
            list.add(2, accessToken);
        }
    }

    /**
     * 初始化
     *
     * @param context context
     */
    private void init(Context context) {
        // Must run before any request, since the listener installed here is the only path by which
        // results reach either callback.
        this.context = context;
        //设置缓存管理器的回调
        cacheManager.setCallback(new CacheListener() {

            //错误回调
            @Override
            public void onError(@NotNull SpeechTask task, int code, String msg) {
                SPLog.INSTANCE.e(TAG, "任务失败\nsegmentId=" + task.getSegmentId() + "\ncode=" + code + "\nmessage=" + msg);
                // Tasks without a segment id are only logged; neither callback is told.
                if (task.getSegmentId() != null) {
                    //如果是播放任务
                    if (task.getSegmentId().equals(currentPlaySegmentId)) {
                        if (playCallback != null) {
                            playCallback.onFailed(currentPlaySegmentId, code, msg);
                        }
                    }
                    //如果不是播放任务, 则走自定义的回调逻辑
                    else {
                        customCallback.onSynthesiseFailed(task.getSegmentId(), code, "合成失败");
                    }
                }
            }

            // Called once the task's buffered data passes its minimum buffer size, or when it
            // completes.
            @Override
            public void onReady(@NotNull SpeechTask task, boolean isCompleted) {
                //数据已经满足阈值了, 可以开始执行播放任务了
                if (task.getSegmentId() != null) {
                    //如果是播放任务
                    if (task.getSegmentId().equals(currentPlaySegmentId)) {
                        SPLog.INSTANCE.d(TAG, "数据已经满足阈值，可以开始播放了");
                        if (playCallback != null) {
                            playCallback.onData(currentPlaySegmentId, isCompleted);
                        }
                    }
                    //如果不是播放任务, 则走自定义的回调逻辑
                    else {
                        SPLog.INSTANCE.d(TAG, "数据已经满足阈值， 开始返回数据");
                        // One 4096-byte array is refilled on every pass, so its contents change
                        // after each callback returns.
                        byte[] audioBuffer = new byte[4096];
                        int audioCount;
                        do {
                            // Non-negative counts are audio chunks and keep the loop going; -1 and
                            // -2 still go through onSynthesiseSuccess and end it; anything below
                            // -2 is reported as a failure using that value as the code.
                            audioCount = cacheManager.peekAudio(task.getSegmentId(), audioBuffer);
                            //合成数据
                            if (audioCount >= -2) {
                                customCallback.onSynthesiseSuccess(task.getSegmentId(), audioCount, audioBuffer);
                            }
                            //合成失败
                            else {
                                customCallback.onSynthesiseFailed(task.getSegmentId(), audioCount, "合成失败");
                            }
                        } while (audioCount >= 0);
                    }
                }
            }
        });
    }

    /**
     * 根据网络类型设置最小的缓存数量
     *
     * @return 没有网络时返回false
     */
    private boolean initMinBufferTime() {
        // Case 0 is the no-speech case and returns false; any type not listed keeps whatever
        // thresholds the previous call left.
        int apnType = NetworkUtils.getAPNType(context);
        boolean canSpeech = true;
        switch (apnType) {
            case 0: {
                canSpeech = false;
                break;
            }
            case 1:
            case 5: {
                playBufferThreshold = 8000;
                commonBufferThreshold = 8000;
                break;
            }
            case 2: {
                playBufferThreshold = 32000;
                commonBufferThreshold = 32000;
                break;
            }
            case 3: {
                playBufferThreshold = 16000;
                commonBufferThreshold = 16000;
                break;
            }
            case 4: {
                playBufferThreshold = 8000;
                commonBufferThreshold = 8000;
                break;
            }
        }
        return canSpeech;
    }

    /**
     * 取得播放队列的状态
     *
     * @param segmentId 句子段落id
     * @return 要取得的片段状态
     */
    public List<RequestData>[] getPlayRequestState(String segmentId) {
        // Delegates to the cache router, which keeps the per-segment request state.
        return cacheManager.getRequestDatas(segmentId);
    }

    /**
     * 取得语音数据
     *
     * @param segmentId 句子段落id
     * @param buffer    接收语音数据的缓冲区
     * @return 读取结果, buffer为空时返回-3
     */
    public int getVoiceData(String segmentId, byte[] buffer) {
        // -3 marks a null buffer so it is never passed to the cache router; other values come from
        // readAudio.
        if (buffer == null) {
            return -3;
        }
        return cacheManager.readAudio(segmentId, buffer);
    }

    /**
     * 创建Segment的uuid
     *
     * @return segmentId
     */
    public String createSegmentId() {
        // Side effect: the new id also becomes the global session id. With uuid "abc" and time
        // 1234 the id is "android_tts_online_segment_abc_1234".
        String segmentId = "android_tts_online_segment_" + TtsGlobalConfig.INSTANCE.getUuid() + "_" + System.currentTimeMillis();
        TtsGlobalConfig.INSTANCE.setSessionId(segmentId);
        return segmentId;
    }

    /**
     * 是否有正在执行的播放任务
     *
     * @return true 存在
     * false 不存在
     */
    public boolean hasPlayTaskPerforming() {
        // Reflects only the cache router's state, not the queue; a non-empty queue with nothing
        // playing returns false.
        return cacheManager.isAvailable();
    }

    /**
     * 执行等待队列中的下一个播放任务
     *
     * @return 是否开始了新的播放任务
     */
    public boolean performNextPlayTask() {
        TtsReporter.reportCallMethod("执行下一个播放任务");

        synchronized (playWorkList) {
            // Starts work only when nothing is playing and something is queued; the head is taken
            // first, giving FIFO order.
            if (!cacheManager.isAvailable() && playWorkList.size() > 0) {
                PlayTask task = playWorkList.remove(0);
                if (!cacheManager.isAvailable()) {
                    // The stream starts before the id and callback are switched, all while the
                    // queue lock is held, so the worker cannot start a competing task in between.
                    cacheManager.executeStream(task.request);
                    currentPlaySegmentId = task.segmentId;
                    playCallback = task.callback;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 停止播放语音
     */
    public void stopPlayVoice() {
        // Clearing the id first means later events for the stopped segment no longer match and
        // take the custom branch.
        currentPlaySegmentId = null;
        cacheManager.release();
    }

    /**
     * 将文本转换成语音并播放
     *
     * @param token     鉴权token
     * @param text      要转换的文本
     * @param segmentId 句子段落id
     * @param config    开始前的配置
     * @param callback  播发状态回调
     */
    public void translateAndPlayVoice(final String token, final String text,
                                      final String segmentId, final TTSConfig config, final PlayCallback callback) {
        //0. 获取最小缓存阈值
        if (!initMinBufferTime()) {
            // The network check runs on the caller's thread, so this failure is reported
            // synchronously before any work is queued.
            callback.onFailed(segmentId, 100200, "当前网络状况较差，请调整网络后重试");
            return;
        }
        // The runnable uses the segmentId parameter, so the task and any queued entry keep this
        // call's id.
        currentPlaySegmentId = segmentId;
        //1. 在线程池中执行接下来的操作
        performThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                //2. 文本分片
                TextSplitter textSplitter = new TextSplitter();
                // Splitting runs on the pool thread; an empty result fails through the play
                // callback and nothing is queued.
                List<TextSegment> texts = textSplitter.split(segmentId, text);
                if (texts.size() == 0) {
                    callback.onFailed(segmentId, 100203, "文本解析后未得到可以用于语音合成的文本");
                    return;
                }
                //3. 创建任务
                SpeechTask task = new SpeechTask();
                task.setSecretKey(token);
                task.setSegmentId(segmentId);
                task.texts = texts;
                // The threshold is read when the worker runs, so a later initMinBufferTime call
                // can change it before then.
                task.setMinBufferSize(playBufferThreshold);
                task.config = config != null ? config : new TTSConfig();
                // The config's stream flag decides whether the task starts automatically.
                task.setAutoStart(task.config.isStream());

                //4. 没有正在执行的播放任务时直接在缓存管理器中执行
                synchronized (playWorkList) {
                    // When the router is busy the task waits in the queue and only starts when
                    // performNextPlayTask is called.
                    if (!cacheManager.isAvailable()) {
                        cacheManager.executeStream(task);
                        currentPlaySegmentId = segmentId;
                        playCallback = callback;
                    }
                    //否则加入队列中等待执行
                    else {
                        TtsReporter.reportCallMethod("增加播放任务");
                        PlayTask playTask = new PlayTask();
                        playTask.segmentId = segmentId;
                        playTask.request = task;
                        playTask.callback = callback;
                        playWorkList.add(playTask);
                    }
                }
            }
        });
    }

    /**
     * 将文本转换成语音, 通过自定义回调返回数据
     *
     * @param token    鉴权token
     * @param text     要转换的文本
     * @param config   开始前的配置
     * @param callback 合成结果回调
     */
    public void translateToVoice(final String token, final String text, TTSConfig config, TTSCallback callback) {
        final String segmentId = createSegmentId();
        // The user callback is installed before validation so every early failure below reaches
        // it.
        customCallback.setUserTtsCallback(callback);
        // Checks run in order: secret present, text not empty, at most 500 characters, network
        // usable; the first failure reports and returns.
        String authSecretKey = getAuthSecretKey(token);
        if (TextUtils.isEmpty(authSecretKey)) {
            customCallback.onSynthesiseFailed(segmentId, 100001, "鉴权参数缺失");
            return;
        }
        // A successful lookup makes this token and its secret the global auth pair for later
        // requests.
        TtsGlobalConfig.INSTANCE.setAppKey(token);
        TtsGlobalConfig.INSTANCE.setSecretKey(authSecretKey);
        if (TextUtils.isEmpty(text)) {
            customCallback.onSynthesiseFailed(segmentId, 100201, "文本为空");
            return;
        }
        if (text.length() > 500) {
            customCallback.onSynthesiseFailed(segmentId, 100202, "文本最长支持500字");
            return;
        }
        if (!initMinBufferTime()) {
            customCallback.onSynthesiseFailed(segmentId, 100200, "当前网络状况较差，请调整网络后重试");
            return;
        }
        // Resolved on the caller's thread so the worker always sees a non-null config.
        final TTSConfig taskConfig = config == null ? new TTSConfig() : config;
        performThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                TextSplitter textSplitter = new TextSplitter();
                List<TextSegment> texts = textSplitter.split(segmentId, text);
                if (texts.size() == 0) {
                    customCallback.onSynthesiseFailed(segmentId, 100203, "文本解析后未得到可以用于语音合成的文本");
                    return;
                }
                SpeechTask task = new SpeechTask();
                task.setSecretKey(token);
                task.setSegmentId(segmentId);
                task.texts = texts;
                task.setMinBufferSize(commonBufferThreshold);
                task.config = taskConfig;
                task.setAutoStart(task.config.isStream());
                // Synthesis tasks bypass the play queue and can run alongside a playing task;
                // their audio comes back through onReady.
                cacheManager.executeFetch(task);
            }
        });
    }

    @Keep
    public static class Builder {
        private String appKey = "";
        private String secretKey = "";
        private String uuid = "";
        /**
         * Left null falls back to the shared factory below; if that also fails, null is still
         * stored in the holder.
         */
        private RawCall.Factory httpFactory;
        //默认的catId
        private int catId = 230;
        //默认日志等级
        private int level = 0;

        public Builder setAuthParams(String appKey, String secretKey) {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
                Log.e("[TTSManager]", "[Builder]请设置鉴权参数");
                return this;
            }
            this.appKey = appKey;
            this.secretKey = secretKey;
            return this;
        }

        public Builder setUUID(String uuid) {
            if (TextUtils.isEmpty(uuid)) {
                Log.e("[TTSManager]", "[Builder]请设置uuid");
                return this;
            }
            this.uuid = uuid;
            return this;
        }

        public Builder setCatId(int catId) {
            this.catId = catId;
            return this;
        }

        public Builder setHttpFactory(RawCall.Factory httpFactory) {
            this.httpFactory = httpFactory;
            return this;
        }

        public Builder setLog(int level) {
            this.level = level;
            return this;
        }

        public TTSManager build(Context context) {
            SPLog.INSTANCE.setLogLevel(level);
            if (httpFactory == null) {
                try {
                    //未设置时获取默认的HttpFactory
                    httpFactory = CallFactorySingleton
                            .getCallFactory("oknv");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpFactory == null) {
                Log.e(TAG, "build error: httpFactory is null");
            }
            // The factory is registered before the manager is built so network calls made by the
            // cache router can find it.
            CallFactoryHolder.getInstance().setCallFactory(httpFactory);

            // Order matters: init installs the listener, then auth data and monitoring are set,
            // and only then is the instance published.
            TTSManager ttsManager = new TTSManager();
            ttsManager.init(context);
            ttsManager.appendAuthParams(appKey, secretKey);
            ttsManager.initCatMonitor(context, catId, uuid);
            instance = ttsManager;
            return ttsManager;
        }
    }

    private TTSManager() {
    }

    public static TTSManager getInstance() {
        return instance;
    }

    /**
     * 取得鉴权参数
     *
     * @param token token
     * @return 鉴权参数
     */
    public ArrayList<String> getAuthParams(String token) {
        return auths.get(token);
    }

    /**
     * 根据token获取authSecretKey
     *
     * @param token token
     * @return authSecretKey
     */
    public String getAuthSecretKey(String token) {
        List<String> auths = this.auths.get(token);
        // Returns null for unknown tokens or lists shorter than two entries, which
        // translateToVoice reports as missing auth.
        return (auths == null || auths.size() < 2) ? null : auths.get(1);
    }

    /**
     * 取得上下文对象
     *
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    public CustomTtsCallback getCustomCallback() {
        return customCallback;
    }


    /**
     * 初始化日志上报
     *
     * @param appContext application Context
     * @param catCid     cid
     * @param uuid       日志上报的uuid
     */
    public void initCatMonitor(Context appContext, int catCid, String uuid) {
        String uuidVal;
        // The uuid falls back in turn from the argument to GetUUID to a random UUID, so the global
        // uuid is never left empty.
        if (TextUtils.isEmpty(uuid)) {
            uuidVal = GetUUID.getInstance().getUUID(appContext);
        } else {
            uuidVal = uuid;
        }
        if (TextUtils.isEmpty(uuidVal)) {
            uuidVal = UUID.randomUUID().toString();
        }
        TtsGlobalConfig.INSTANCE.setUuid(uuidVal);
        // Monitoring setup failures are swallowed so they cannot stop the manager from building.
        try {
            CatMonitor.INSTANCE.init(appContext, catCid, uuidVal);
        } catch (Exception ignored) {
            //ignored
        }
    }


    /**
     * 初始化日志上报
     *
     * @param appContext application Context
     * @param uuid       日志上报的uuid，为空时通过GetUUID获取
     */
    public void initCatMonitor(Context appContext, String uuid) {
        // Uses the cat id already held in the global config instead of taking one from the caller.
        initCatMonitor(appContext, TtsGlobalConfig.INSTANCE.getCatId(), uuid);
    }
}
