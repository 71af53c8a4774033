/*
 * Manages one embedded speech engine: it loads the native libraries through EmbedSoManager with a
 * bounded retry count, then derives a version head from the engine version. That head is used to
 * load the startup resources for each queued config, and the native engine is then initialised
 * from the frontend and backend bytes. After that, the voice and language resources can be swapped
 * and synthesis can be started or stopped. State is kept in plain flags shared by all these steps.
 * initEngine must run first, and startEngineSynthesis works only after the library, resource and
 * engine-init flags are all true.
 */
package com.meituan.ai.speech.fusetts.embed

import android.content.Context
import android.text.TextUtils
import com.meituan.ai.speech.fusetts.config.TTSEmbedInitConfig
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.data.DataManagerListener
import com.meituan.ai.speech.fusetts.embed.dddresource.DDDResourceManager
import com.meituan.ai.speech.fusetts.embed.dddresource.LoadDDDResourceCallback
import com.meituan.ai.speech.fusetts.embed.dddresource.LoadInitResourceCallback
import com.meituan.ai.speech.fusetts.embed.engine.EmbedTTS
import com.meituan.ai.speech.fusetts.embed.engine.IEmbedEngineListener
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.utils.CachePathProvider
import com.meituan.met.mercury.load.core.DDResource
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Owns a single EmbedTTS instance. The flags below record progress through library load, resource
 * load and native init.
 */
class EmbedTtsManager {

    /**
     * Set true only in loadInitResource, once the startup resources have loaded and no queued
     * config remains.
     */
    private var isEngineResourceLoaded = false
    /**
     * Set from embedTTS.init returning 0. Once true, initNativeEngine reports success without
     * initialising again.
     */
    private var isEngineInitialized = false
    private var isSoLoadSuccess = false
    /**
     * Blocks a second loadEmbedSo while a library load is pending. It is cleared in both library
     * callbacks, or at once when the library and version head are already known.
     */
    private var isEngineInitializing = false
    private var isSynthesizing = false
    /**
     * Counts real library load attempts and is reset to 0 only after a well-formed engine version
     * is read. With a maximum of 10, the eleventh loadEmbedSo call fails at once with 605351.
     */
    private var trySoDownLoadCount = 0
    /**
     * Replaced by embedSoTryCount in initEngine.
     */
    private var trySoDownLoadMaxCount = 10
    private var curContext: Context? = null
    private var embedInitConfig: TTSEmbedInitConfig? = null
    private val tag = "EmbedTtsManager"

    /**
     * Compared with the requested name in loadEmbedResource to skip reloading. It is updated after
     * the initial resource load or after a voice resource is applied.
     */
    var currentVoiceName: String = ""
    var currentLanguage: String = ""


    /**
     * Holds the first two dot parts of the engine version joined by an underscore, for example
     * "3.2.1" becomes "3_2". It stays empty until a valid version is read.
     */
    private var engineVersionHead: String = ""
    /**
     * A FIFO queue of startup configs: initEngine appends to it and loadInitResource takes from
     * the front.
     */
    private val configList: MutableList<TTSEmbedInitConfig> = mutableListOf()
    private val embedTTS = EmbedTTS()

    fun isResourceLoaded(): Boolean {
        return isEngineResourceLoaded
    }

    /**
     * 离线合成开始 合成
     */
    fun startEngineSynthesis(ttsActualSynConfig: ActualSynthesisConfig, listener: IEmbedEngineListener): Boolean {
        TtsFuseLogger.debugWithSession(tag, "startEngineSynthesis  ${ttsActualSynConfig.voiceName} ${ttsActualSynConfig.language}", ttsActualSynConfig)
        //如果没有两个资源都加载成功，则不能进行合成
        if (!isEngineCanSynthesis()) {
            return false
        }

        // Set before the engine calls so that stopEngineSynthesis will forward a stop. After a
        // successful start it stays true until stopEngineSynthesis resets it.
        isSynthesizing = true
        try {
            // The listener is attached before synthesis starts so that engine callbacks reach this
            // caller.
            embedTTS.setEmbedEngineListener(listener)
            embedTTS.setEngineParams(
                ttsActualSynConfig.speechRate,
                ttsActualSynConfig.volume,
                0.0
            )
            embedTTS.startSynthesisVoice(ttsActualSynConfig)
            return true
        } catch (e: Exception) {
            // Only an exception undoes the synthesizing flag. Engine errors reported later through
            // the listener do not change it.
            e.printStackTrace()
            isSynthesizing = false
            return false
        }
    }

    /**
     * Each missing condition is logged separately, and the result is the AND of all three flags.
     */
    fun isEngineCanSynthesis(): Boolean {

        if (!isSoLoadSuccess) {
            TtsFuseLogger.error(tag, "isEngineCanSynthesis isEngineInitSoLoadSuccess = false")
        }
        if (!isEngineResourceLoaded) {
            TtsFuseLogger.error(tag, "isEngineCanSynthesis isEngineInitResourceLoadSuccess = false")
        }
        if (!isEngineInitialized) {
            TtsFuseLogger.error(tag, "isEngineCanSynthesis isEngineInit = false")
        }
        return isSoLoadSuccess && isEngineInitialized && isEngineResourceLoaded

    }

    /**
     * 初始化动作：
     * 1、EmbedSoManager初始化，加载动态库
     * 2、初始化资源下载器
     */
    fun initEngine(
        context: Context,
        ttsEmbedInitConfig: TTSEmbedInitConfig,
        initCallback: DataManagerListener
    ) {

        // The config is kept so reinitEmbed can run the library load again later.
        embedInitConfig = ttsEmbedInitConfig
        curContext = context
        trySoDownLoadMaxCount = ttsEmbedInitConfig.embedSoTryCount
        TtsFuseLogger.debug(
            tag,
            "离线engine开始初始化 initVoiceName=${ttsEmbedInitConfig.ttsEmbedInitVoiceName}"
        )
        // onFinished fires before any loading starts. Later success or failure reaches the same
        // listener through onStateChanged or onError.
        initCallback.onFinished()
        //初始化资源管理类
        DDDResourceManager.initLoader()
        //加入待加载队列
        configList.add(ttsEmbedInitConfig)
        //加载必须的so
        loadEmbedSo(initCallback, ttsEmbedInitConfig)
    }

    /**
     * Synchronized on this manager, so two resource callbacks cannot run engine init at the same
     * time.
     */
    @Synchronized
    private fun initNativeEngine(
        frontendPath: String,
        backendPath: String,
        listener: DataManagerListener?
    ) {
        if (isEngineInitialized) {
            listener?.onStateChanged(true)
            return
        }
        TtsFuseLogger.debug(tag, "initNativeEmbedEngine start load file ")

        // Both files are read fully into memory. If either read returns null, the error code is
        // -100.
        val fBytes = CachePathProvider.readBytes(frontendPath)
        val bBytes = CachePathProvider.readBytes(backendPath)
        if (null != fBytes && null != bBytes) {
            TtsFuseLogger.debug(tag, "initNativeEmbedEngine load file end start init engine")
            val ret = embedTTS.init(fBytes, bBytes)
            // Only 0 counts as success. Any other return value is passed on as the error code.
            isEngineInitialized = (ret == 0)
            if (isEngineInitialized) {
                listener?.onStateChanged(true)
            } else {
                listener?.onError(ret, "初始化 engine 失败")
            }
        } else {
            listener?.onError(-100, "初始化 engine 失败：frontend backend 资源不存在")
        }
    }

    companion object {
        /**
         * These are the error codes sent through onError: 0 for an invalid engine version and 1
         * for a failed library load.
         */
        private var errorCodeInvalidVersion = 0
        private var errorCodeLoadSoFail = 1
        private var statusReady = 2
        fun getInvalidVersionCode(): Int {
            return errorCodeInvalidVersion
        }

        fun getLoadSoFailCode(): Int {
            return errorCodeLoadSoFail
        }
    }

    /**
     * Returns true while the library is not loaded but retries remain. For example, 3 of 10
     * attempts gives true and 10 of 10 gives false. Once the library is loaded, it is always true.
     */
    fun isEngineInitSuccess(): Boolean {
        if (!isSoLoadSuccess) {
            TtsFuseLogger.error(
                tag,
                "isEngineInitSuccess so 未加载成功 trySoDownLoadCount=${trySoDownLoadCount} trySoDownLoadMaxCount=${trySoDownLoadMaxCount}"
            )
            if (trySoDownLoadCount < trySoDownLoadMaxCount) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * Swaps the voice and/or language resource at runtime. loadCount records how many of the two
     * need loading, and onAllLoadSuccess fires when it returns to zero.
     */
    fun loadEmbedResource(
        oriVoiceName: String?,
        oriLanguage: String?,
        listener: LoadDDDResourceCallback?
    ) {

        val resultList: MutableList<DDResource> = mutableListOf()
        val loadCount = AtomicInteger()

        var loadVoiceName: String? = null
        var loadLanguage: String? = null

        //验证，需要加载的两个资源是否和当前资源相同，如果不同则加载
        if (oriVoiceName != null && currentVoiceName != oriVoiceName) {
            loadVoiceName = oriVoiceName
            loadCount.incrementAndGet()
        }
        if (oriLanguage != null) {
            if (DDDResourceManager.getCommonResourceName(currentLanguage) != DDDResourceManager.getCommonResourceName(
                    oriLanguage
                )
            ) {
                loadLanguage = oriLanguage
                loadCount.incrementAndGet()
            }
        }
        if (loadLanguage != null || loadVoiceName != null) {
            TtsFuseLogger.debug(tag, "loadEmbedResource voice and language changed")
            DDDResourceManager.loadDDDLocalResource(
                loadVoiceName,
                loadLanguage,
                object : LoadDDDResourceCallback {
                    override fun onLoadSuccess(result: DDResource?) {
                        //加载成功
                        if (result != null) {
                            // The whole resource file is read into memory before it is handed to
                            // the engine.
                            val localPath = result.localPath
                            val resourceBytes = CachePathProvider.readBytes(localPath)
                            TtsFuseLogger.debug(tag, "loadEmbedResource onLoadSuccess $result")
                            if (resourceBytes != null) {
                                var ret = 0
                                // The voice match is checked first, by case-insensitive
                                // containment of the voice resource name. If the name matches
                                // neither, ret stays 0 and the result is counted as a success
                                // without being applied.
                                if (loadVoiceName != null && result.name.lowercase(Locale.getDefault()).contains(
                                        DDDResourceManager.getVoiceResourceName(loadVoiceName)
                                    )
                                ) {
                                    ret = setEngineVoiceName(resourceBytes)
                                    // The current name changes even when the engine returns
                                    // nonzero, so a failed voice would be treated as already
                                    // loaded next time.
                                    currentVoiceName = loadVoiceName
                                } else if (loadLanguage != null && result.name.lowercase(Locale.getDefault())
                                        .contains(
                                            DDDResourceManager.getCommonResourceName(
                                                loadLanguage
                                            )
                                        )
                                ) {
                                    ret = setEngineLanguage(resourceBytes)
                                    currentLanguage = loadLanguage
                                }

                                if (ret == 0) {
                                    resultList.add(result)
                                    listener?.onLoadSuccess(result)
                                    // When both resources change, the count starts at 2: the first
                                    // success drops it to 1 and the second to 0, which fires
                                    // onAllLoadSuccess. A failure never decrements it, so after
                                    // any failure onAllLoadSuccess does not fire.
                                    if (loadCount.decrementAndGet() == 0) {
                                        //所有资源加载完成
                                        listener?.onAllLoadSuccess(resultList)
                                    }
                                } else {
                                    listener?.onLoadFail(ret, "加载资源失败：$result")
                                }

                            } else {
                                listener?.onLoadFail(605353, "加载资源失败：$result")
                            }
                        } else {
                            listener?.onLoadFail(605353, "加载资源失败：$result")
                        }
                    }

                    // Completion is tracked by loadCount instead, so this inner callback has
                    // nothing to do.
                    override fun onAllLoadSuccess(ddResourceList: MutableList<DDResource>) {
                        //全部加载完成 这些已经完成了，不会再次触发
                    }

                    override fun onLoadFail(code: Int, errorMsg: String) {
                        listener?.onLoadFail(code, errorMsg)
                    }

                })
        } else {
            // When nothing changed, this reports onLoadFail with 605353, the same code used for
            // unreadable resources.
            listener?.onLoadFail(605353, "参数错误")
            TtsFuseLogger.debug(tag, "loadEmbedResource voice and language not change")
        }
    }

    /**
     * 加载引擎的必须的so
     */
    private fun loadEmbedSo(
        listener: DataManagerListener?,
        config: TTSEmbedInitConfig
    ) {
        // Checks the retry limit, then the reentry flag, then either reuses the loaded library or
        // starts a new load.
        TtsFuseLogger.debug(
            tag,
            "loadEmbedSo isEngineInitializing=${isEngineInitializing} isEngineInitSoLoadSuccess=${isSoLoadSuccess} engineVersionHead=${engineVersionHead} trySoDownLoadCount=${trySoDownLoadCount} trySoDownLoadMaxCount=${trySoDownLoadMaxCount}"
        )
        //SO加载失败 达到最大尝试加载的次数
        if (trySoDownLoadCount >= trySoDownLoadMaxCount) {
            listener?.onError(605351, "加载so失败")
            return
        }


        //当前正在加载的时候就直接回调失败 并返回
        if (isEngineInitializing) {
            TtsFuseLogger.debug(tag, "loadEmbedSo is loading return")
            listener?.onError(605201, "正在合成，请稍后重试")
            return
        }
        isEngineInitializing = true
        // Passes every callback through to the caller's listener, which may be null, and also logs
        // errors.
        val wrapListener = object : DataManagerListener {
            override fun onError(errorCode: Int, message: String) {
                listener?.onError(errorCode, message)
                TtsFuseLogger.error(tag, "onInitFailed code=$errorCode $message")
            }

            override fun onStateChanged(isSuccess: Boolean) {
                listener?.onStateChanged(isSuccess)
            }

            override fun onFinished() {
                listener?.onFinished()
            }

        }
        // Both conditions are needed. A library that loaded but had an invalid version leaves the
        // head empty, so that case attempts a new load.
        if (isSoLoadSuccess && !TextUtils.isEmpty(engineVersionHead)) {
            //SO已经加载并且版本号解析完成
            isEngineInitializing = false
            TtsFuseLogger.debug(tag, "loadEmbedSo load success,start load resource")
            loadInitResource(engineVersionHead, wrapListener)
        } else {
            // The count rises only when a real load is attempted, not when an already loaded
            // library is reused.
            trySoDownLoadCount++
            //SO加载动作
            EmbedSoManager.loadSo(curContext, config.isLoadLibraryByDynLoader,
                object : EmbedSoManager.EmbedSoLoadListener {
                    override fun onSoLoadFailure(errorMsg: String?) {
                        //SO加载失败，通知用户
                        TtsFuseLogger.debug(tag, "load so failure, $errorMsg")
                        isEngineInitializing = false
                        wrapListener.onError(getLoadSoFailCode(), errorMsg ?: "")
                    }

                    override fun onSoLoadSuccess() {
                        isEngineInitializing = false
                        // The flag is set before the version is checked, so an empty or malformed
                        // version still leaves the library marked as loaded.
                        isSoLoadSuccess = true
                        val engineVersion = embedTTS.getEngineVersion()
                        if (TextUtils.isEmpty(engineVersion)) {
                            TtsFuseLogger.debug(tag, "load so success,but engineVersion 版本号为空")
                            wrapListener.onError(
                                getInvalidVersionCode(),
                                "engineVersion=${engineVersion} 版本号为空"
                            )
                            return
                        } else {
                            // For example, "1.2.3" splits into 3 parts and gives the head "1_2".
                            // "1.2" splits into only 2 parts and is rejected with the
                            // invalid-version code.
                            val split = engineVersion.split(".")
                            if (split.size > 2) {
                                TtsFuseLogger.debug(
                                    tag,
                                    "load so success,engineVersion=${engineVersion}"
                                )
                                // The retry count is reset only here, after a version with at
                                // least three parts.
                                trySoDownLoadCount = 0
                                //注册SDK的版本号到全局
                                TTSSdkState.setExtraTag(engineVersion)

                                engineVersionHead = "${split[0]}_${split[1]}"
                                loadInitResource(engineVersionHead, wrapListener)
                            } else {
                                TtsFuseLogger.debug(
                                    tag,
                                    "load so success,engineVersion=${engineVersion} 版本号不符合规则"
                                )
                                wrapListener.onError(
                                    getInvalidVersionCode(),
                                    "engineVersion=${engineVersion} 版本号不符合规则"
                                )
                            }
                        }
                    }
                })
        }


    }

    /**
     * 加载初始化用的资源
     */
    @Synchronized
    private fun loadInitResource(versionHead: String, listener: DataManagerListener?) {

        TtsFuseLogger.debug(
            tag,
            "loadInitResource isEngineInitResourceLoadSuccess = $isEngineResourceLoaded engineVersionHead=$versionHead"
        )

        // This is also the end point of the failure retries below. Those pass a null listener, so
        // running out of configs is then reported to no one.
        if (configList.size == 0) {
            listener?.onError(-1, "没有新的可重试的资源")
            return
        }
        val ttsEmbedInitConfig = configList[0]
        // The config is removed before loading, so a failed load moves on to the next queued
        // config.
        configList.removeAt(0)
        //发起资源加载
        if (!TextUtils.isEmpty(versionHead)) {
            DDDResourceManager.loadDDResource(
                versionHead,
                ttsEmbedInitConfig.ttsEmbedInitVoiceName,
                ttsEmbedInitConfig.ttsEmbedLoadVoiceNameList,
                ttsEmbedInitConfig.ttsEmbedDefaultLanguage,
                ttsEmbedInitConfig.ttsEmbedLoadLanguageList,
                object : LoadInitResourceCallback {
                    override fun onInitResourceLoadSuccess(
                        commonResource: DDResource,
                        voiceResource: DDResource
                    ) {
                        // The queue size is read when the callback fires, so configs added by
                        // initEngine during a load are processed before the resources are marked
                        // loaded.
                        if (configList.size == 0) {
                            isEngineResourceLoaded = true
                            if (isEngineInitialized) {
                                TtsFuseLogger.debug(tag, "onInitResourceLoadSuccess EngineInitSuccess ")
                                //如果已经初始化成功，则比较一下当前的音色 和后来的进行比较，如果没有变化则直接返回，设置成功,如果发生了变化执行loadEmbedResource
                                loadEmbedResource(ttsEmbedInitConfig.ttsEmbedInitVoiceName,ttsEmbedInitConfig.ttsEmbedDefaultLanguage,null)
                                listener?.onStateChanged(true)
                            } else {
                                //没有初始化的动作执行结束
                                currentVoiceName = ttsEmbedInitConfig.ttsEmbedInitVoiceName
                                currentLanguage = ttsEmbedInitConfig.ttsEmbedDefaultLanguage
                                TtsFuseLogger.debug(tag, "onInitResourceLoadSuccess  need EngineInit $currentVoiceName $currentLanguage $commonResource $voiceResource")
                                //资源加载完成 进行NDK的引擎内存加载
                                initNativeEngine(
                                    commonResource.localPath,
                                    voiceResource.localPath,
                                    listener
                                )
                            }
                        } else {
                            loadInitResource(versionHead, listener)
                        }
                    }

                    override fun onInitResourceLoadFail(errorCode: Int, errorMsg: String) {
                        listener?.onError(errorCode, errorMsg)
                        // Retries use a null listener, so only the first error reaches the caller.
                        loadInitResource(versionHead, null)
                    }
                })
        } else {
            // This runs when the version head is empty. The config has already been removed, and
            // the retry moves on to the next one.
            listener?.onError(-1, "参数错误")
            loadInitResource(versionHead, null)
        }
    }

    /**
     * 释放引擎
     */
    fun release() {
        // The listener is cleared unconditionally. stopEngineSynthesis clears it only while
        // synthesizing.
        embedTTS.setEmbedEngineListener(null)
        stopEngineSynthesis(null)
    }

    /**
     * 停止合成
     */
    fun stopEngineSynthesis(config: ActualSynthesisConfig?) {
        // isEngineInitSuccess also logs an error when the library is not loaded. The stop reaches
        // the engine only while a synthesis is in progress.
        if (isEngineInitSuccess() && isEngineInitialized && isSynthesizing) {
            embedTTS.setEmbedEngineListener(null)
            embedTTS.stopEngineSynthesis(config)
        }
        //停止后的状态重置
        isSynthesizing = false
    }

    /**
     * Returns the engine's code. loadEmbedResource treats 0 as success.
     */
    fun setEngineLanguage(byte: ByteArray): Int {
        return embedTTS.setEngineLanguage(byte)
    }

    fun setEngineVoiceName(byte: ByteArray): Int {
        return embedTTS.setEngineVoiceName(byte)
    }

    /**
     * Does nothing before initEngine. It does not queue the config again, so with an empty queue
     * and a loaded library it ends in loadInitResource's -1 error.
     */
    fun reinitEmbed(listener: DataManagerListener?) {
        val config = embedInitConfig
        if (config != null) {
            loadEmbedSo(listener, config)
        }
    }
}
