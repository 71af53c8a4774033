/*
 * Implements the facade as one object whose public methods are all synchronized on it, so calls
 * from different threads run one at a time. initTTSManager keeps the application context and sets
 * up the environment, the data manager and logging. start builds a per-session synthesis
 * configuration and runs it through a chain of checks. It then hands the configuration to the task
 * manager and only after that records it as current in the data manager. pause, resume and stop
 * read that current configuration back, check initialization and forward to the task manager,
 * reporting each outcome through CommonCallback.
 */
package com.meituan.ai.speech.fusetts

import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.meituan.ai.speech.fusetts.helper.ConfigHelper
import com.meituan.ai.speech.fusetts.helper.HornHelper
import com.meituan.ai.speech.fusetts.helper.SynthesisModeHelper
import com.meituan.ai.speech.fusetts.manager.DataManager
import com.meituan.ai.speech.fusetts.manager.TTSTaskManager
import com.meituan.ai.speech.tts.base.config.ITTSEnvironment
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.config.TTSSynthesisConfig
import com.meituan.ai.speech.tts.base.environment.EnvironmentInfo
import com.meituan.ai.speech.tts.base.environment.TTSContext
import com.meituan.ai.speech.tts.base.event.CommonCallback
import com.meituan.ai.speech.tts.base.event.TTSCallback
import com.meituan.ai.speech.tts.base.event.TTSError
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.interfaces.IOfflineTTS
import com.meituan.ai.speech.tts.base.interfaces.IOnlineTTS
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.log.NetLogger
import com.sankuai.meituan.serviceloader.ServiceLoader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Keep
internal class TTSManagerImpl : TTSManager() {

    /**
     * Stays null until initTTSManager runs, and checkInitStatus treats null as "never
     * initialized".
     */
    private var mContext: Context? = null

    private val mDataManager = DataManager()

    /**
     * Built on the same mDataManager, so task handling and this class work on one shared state.
     */
    private val mTTSTaskManager: TTSTaskManager = TTSTaskManager(mDataManager)

    /**
     * Overwritten on each start with a session id derived from the task type.
     */
    private var mCurrentSessionId = ""
    private var mCurrentTaskMode: Int = -1
    /**
     * A single worker thread, so net logger setup runs off the caller's thread and repeated inits
     * queue up in order.
     */
    private val performInitThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    override val dataManager: DataManager
        get() = mDataManager

    /**
     * Both appKey and secretKey must be non-empty, and TextUtils.isEmpty also counts null as
     * empty.
     */
    private fun checkAuthParams(config: TTSActualSynConfig) : TTSError?{
        if(TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.secretKey)){
            return TTSError(TTSErrorCode.TTS_PARAMS_AUTH_ERROR, "鉴权参数为空")
        }
        return null
    }

    /**
     * Runs in two stages: a missing context means initTTSManager never ran; otherwise the data
     * manager decides from the given config whether initialization succeeded. apiType only
     * prefixes the message.
     */
    private fun checkInitStatus(config: TTSActualSynConfig?, apiType: String) : TTSError?{
        if (mContext == null) {
            return TTSError(TTSErrorCode.TTS_NOT_CALL_INIT_ERROR, "$apiType TTS未调用初始化")
        }
        if (!mDataManager.checkInitSuccess(config)) {
            return TTSError(TTSErrorCode.TTS_INIT_FAIL_ERROR, "$apiType TTS未初始化成功")
        }
        return null
    }

    /**
     * 仅支持格式mp3、pcm
     */
    private fun checkOutputAudioFormat(format: String?): Boolean {
        // Uses exact, case-sensitive comparison, so "MP3" or null is rejected.
        if (format == "pcm" || format == "mp3") {
            return true
        }
        return false
    }

    /**
     * Returns the first failing rule in this order: sample rate, audio format, volume, speed.
     * Volume and speed bounds are inclusive, so 0 and 100 pass and 101 fails.
     */
    private fun checkPlayParam(config: TTSActualSynConfig): TTSError? {
        if (!checkSampleRate(config.sampleRate)) {
            return TTSError(TTSErrorCode.TTS_PARAMS_PLAY_ERROR, "采样率不正确")
        }
        if (!checkOutputAudioFormat(config.actualAudioFormat)) {
            return TTSError(TTSErrorCode.TTS_PARAMS_PLAY_ERROR, "语音格式不正确")
        }
        if (! (config.volume in 0..100)) {
            return TTSError(TTSErrorCode.TTS_PARAMS_PLAY_ERROR, "音量不正确，取值范围应在0-100")
        }
        if (! (config.speed in 0..100)) {
            return TTSError(TTSErrorCode.TTS_PARAMS_PLAY_ERROR, "语速不正确，取值范围应在0-100")
        }
        return null
    }

    private fun checkSampleRate(sampleRate: Int): Boolean {
        // Only these five rates pass, so for example 22050 or 44100 is rejected.
        return sampleRate == 8000 || sampleRate == 16000 || sampleRate == 24000 || sampleRate == 32000 || sampleRate == 48000
    }

    /**
     * Checks the requested mode against the components that ServiceLoader finds. Modes "0" and "2"
     * need both the online and the offline component, "1" needs only online and "3" only offline.
     * Any other value is rejected.
     */
    private fun checkSynthMode(config: TTSSynthesisConfig): TTSError? {
        when (config.synthMode) {
            "0" -> {
                // Online is tested before offline, so when neither component is present the online
                // error is the one reported.
                if (!onlineEnable()) {
                    return TTSError(
                        TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR,
                        "未集成在线组件，不可选择在线优先模式"
                    )
                } else if (!offlineEnable()) {
                    return TTSError(
                        TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR,
                        "未集成离线组件，不可选择在线优先模式"
                    )
                }
            }
            "1" -> {
                if (!onlineEnable()) {
                    return TTSError(
                        TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR,
                        "未集成在线组件，不可选择仅在线模式"
                    )
                }
            }
            "2" -> {
                if (!onlineEnable()) {
                    return TTSError(
                        TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR,
                        "未集成在线组件，不可选择离线优先模式"
                    )
                } else if (!offlineEnable()) {
                    return TTSError(
                        TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR,
                        "未集成离线组件，不可选择离线优先模式"
                    )
                }
            }
            "3" -> {
                if (!offlineEnable()) {
                    return TTSError(
                        TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR,
                        "未集成离线组件，不可选择仅离线模式"
                    )
                }
            }
            else -> {
                return TTSError(TTSErrorCode.TTS_PARAMS_SYNTHESIS_MODE_ERROR, "合成模式不合法")
            }
        }
        return null
    }

    private fun checkStartRepeatCall(): TTSError? {
        if (mTTSTaskManager.checkReCall()) {
            return TTSError(TTSErrorCode.TTS_REPEAT_CALL_WARN, "重复调用开始TTS")
        }
        return null
    }

    private fun checkTTSSynthesisConfig(config: TTSActualSynConfig): TTSError? {
        // 文本校验通过后再校验发音人
        var checkResult = ConfigHelper.checkSynthText(config.synthesisText)
        // The voice name is checked only when the text check returned 0, so empty text reports -1
        // even if the voice is also missing.
        if (checkResult == 0) {
            checkResult = ConfigHelper.checkVoiceName(config.actualVoiceName)
        }
        // Maps the helper codes -1 (empty text), -2 (text too long) and -13 (missing voice) to
        // errors; any other code yields null and the config passes.
        return when (checkResult) {
            -1 -> TTSError(
                TTSErrorCode.TTS_PARAMS_SYNTHESIS_TEXT_EMPTY,
                "合成文本为空"
            )
            -2 -> TTSError(
                TTSErrorCode.TTS_PARAMS_SYNTHESIS_TEXT_TOO_LONG,
                "合成文本过长，不得超过600字节"
            )
            -13 -> TTSError(
                TTSErrorCode.TTS_PARAMS_SYNTHESIS_VOICE_NAME_ERROR,
                "发音人不能为空"
            )
            else -> null
        }
    }

    /**
     * Queries ServiceLoader on every call, so the result is not cached between checks.
     */
    private fun offlineEnable() : Boolean {
        val offlineProvider = ServiceLoader.loadInstances(
            IOfflineTTS::class.java,
            "fuse_tts_offline"
        )
        if (offlineProvider == null || offlineProvider.size == 0) {
            LocalLogger.i(TAG, "未集成离线组件")
            return false
        }
        return true
    }

    private fun onlineEnable() : Boolean {
        val onlineProvider = ServiceLoader.loadInstances(
            IOnlineTTS::class.java,
            "fuse_tts_online"
        )
        if (onlineProvider == null || onlineProvider.size == 0) {
            LocalLogger.i(TAG, "未集成在线组件")
            return false
        }
        return true
    }

    /**
     * Turns off saving the synthesis cache for task mode 0 unless the output is pcm. For example,
     * mode 0 with mp3 sets it to false, mode 0 with pcm leaves it as it was, and other modes are
     * untouched.
     */
    private fun updateSaveSynthesisCache(config: TTSActualSynConfig) {
        if (config.ttsTaskMode == 0) {
            val audioFormat = config.actualAudioFormat
            if (audioFormat != "pcm") {
                config.saveSynthesisCache = false
            }
        }
    }

    @Synchronized
    override fun initOfflineEngine(
        context: Context,
        cacheAssetsPath: MutableList<String>?,
        offlineAssetsPath: MutableList<String>?,
        enabledInitNativeHandle: Boolean,
        onSuccess: () -> Unit,
        onFailed: (errorCode: Int, message: String) -> Unit
    ) {
        LocalLogger.i(TAG, "initOfflineEngine()")
        val offlineProvider = ServiceLoader.loadInstances(
            IOfflineTTS::class.java,
            "fuse_tts_offline"
        )
        // Exactly one offline provider must be registered. Both none and several end in onFailed
        // with code 116, and no engine is initialized.
        if (offlineProvider == null || offlineProvider.size == 0) {
            onFailed(116, "未找到TTS离线组件")
            return
        }
        if (offlineProvider.size == 1) {
            // The caller's success and failure callbacks are passed straight to the provider,
            // which decides when to invoke them.
            offlineProvider[0].initOfflineEngine(context,
                cacheAssetsPath,
                offlineAssetsPath,
                enabledInitNativeHandle,
                onSuccess,
                onFailed)
            LocalLogger.i(TAG, "mOfflineTTSManager:" + offlineProvider[0].hashCode())
        } else {
            LocalLogger.e(TAG, "offlineProvider size:" + offlineProvider.size)
            onFailed.invoke(116, "离线引擎初始化失败")
        }
    }

    @Synchronized
    override fun initTTSManager(context: Context,
                                ttsEnvironment: ITTSEnvironment,
                                callback: TTSCallback?
    ) {
        LocalLogger.i(TAG, "initTTSManager()")
        CommonCallback.setUserTTSInitCallback(callback)
        CommonCallback.onInitStart()
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold a shorter-lived context.
        mContext = context.applicationContext
        mContext?.let { ic ->
            //设置context对象
            TTSContext.initialize(context.applicationContext)
            //加载环境信息
            EnvironmentInfo.initEnvironmentInfo(ic, ttsEnvironment)
            HornHelper.register()
            //数据管理初始化
            mDataManager.initDataManager(ic, ttsEnvironment.ttsInitConfig())
            // Net logger setup runs asynchronously, so onInitComplete below fires without waiting
            // for it.
            performInitThreadPool.execute {
                NetLogger.initNetLogger(mContext!!)
            }
            CommonCallback.onInitComplete()
        } ?: let {
            CommonCallback.onInitFailed(TTSErrorCode.TTS_INIT_FAIL_ERROR, "初始化失败：context is null")
        }
    }

    @Synchronized
    override fun pause() {
        // Acts on the config stored by the last successful start, because a rejected start never
        // replaces it.
        val ttsConfig = mDataManager.getCurrentTTSActualSynConfig()
        LocalLogger.i(TAG, "pause()", ttsConfig?.sessionId)
        checkInitStatus(ttsConfig, "tts pause")?.let {
            CommonCallback.onTTSFailed(ttsConfig, it.errorCode, it.errorMessage)
            return
        }
        mTTSTaskManager.pausePlay(ttsConfig)
        // The pause event is reported only when a current config exists.
        ttsConfig?.let {
            CommonCallback.onTTSPause(it)
        }
    }

    @Synchronized
    override fun release() {
        // Clears the user callback first, then stops the current task while the task manager is
        // still usable, and releases the task manager last.
        CommonCallback.setUserTTSCallback(null)
        stop()
        mTTSTaskManager.release()
    }

    @Synchronized
    override fun resume() {
        val ttsConfig = mDataManager.getCurrentTTSActualSynConfig()
        LocalLogger.i(TAG, "resume()", ttsConfig?.sessionId)
        // Follows the same flow as pause: check initialization, forward to the task manager, and
        // report resume only if a config exists.
        checkInitStatus(ttsConfig, "tts pause")?.let {
            CommonCallback.onTTSFailed(ttsConfig, it.errorCode, it.errorMessage)
            return
        }
        mTTSTaskManager.resumePlay(ttsConfig)
        ttsConfig?.let {
            CommonCallback.onTTSResume(it)
        }
    }

    @Synchronized
    override fun start(text: String, ttsSynthesisConfig: TTSSynthesisConfig, callback: TTSCallback?) {
        LocalLogger.i(TAG, "start()")
        CommonCallback.setUserTTSCallback(callback)

        // The task mode and session id are refreshed even when validation below fails.
        mCurrentTaskMode = ttsSynthesisConfig.taskType
        mCurrentSessionId = EnvironmentInfo.createSessionId(mCurrentTaskMode)
        val ttsConfig: TTSActualSynConfig = SynthesisModeHelper.createTTSActualSynConfig(
            mCurrentSessionId,
            text,
            ttsSynthesisConfig
        )
        // Start is reported before any validation, so a rejected start gives a start event
        // followed by onTTSFailed.
        CommonCallback.onTTSStart(ttsConfig)

        // The Elvis chain stops at the first non-null error, so order matters. For example, an
        // uninitialized manager reports the init error even when the auth keys are also empty, and
        // the repeat-call check runs before the parameter checks.
        val errorOut = checkInitStatus(ttsConfig, "tts start")
            ?: checkAuthParams(ttsConfig)
            ?: checkStartRepeatCall() //校验start是否重复调用
            ?: checkSynthMode(ttsSynthesisConfig) //校验设置的合成模式是否合法
            ?: checkTTSSynthesisConfig(ttsConfig) //校验合成文本以及发音人
            ?: checkPlayParam(ttsConfig)

        if (errorOut != null) {
            CommonCallback.onTTSFailed(ttsConfig, errorOut.errorCode, errorOut.errorMessage)
            return
        }

        updateSaveSynthesisCache(ttsConfig)
        mTTSTaskManager.startTTS(ttsConfig)
        // The config becomes current only after startTTS, so pause, resume and stop reach it only
        // once the task has been handed over.
        mDataManager.setCurrentTTSActualSynConfig(ttsConfig)
    }

    @Synchronized
    override fun stop() {
        val ttsConfig = mDataManager.getCurrentTTSActualSynConfig()
        LocalLogger.i(TAG, "stop()", ttsConfig?.sessionId)
        // isStop is set and the stop call is reported before the init check. A task that has
        // already finished returns here without calling the task manager.
        ttsConfig?.let { config->
            config.isStop = true
            CommonCallback.onTTSStopCall(config)
            if (config.isFinish) {
                return
            }
        }

        checkInitStatus(ttsConfig, "tts stop")?.let {
            CommonCallback.onTTSFailed(ttsConfig, it.errorCode, it.errorMessage)
            return
        }
        mTTSTaskManager.stopTTS(ttsConfig)
        ttsConfig?.let {
            CommonCallback.onTTSStop(ttsConfig)
        }
    }

    companion object {
        private const val TAG = "TTSManagerImpl"
    }
}
