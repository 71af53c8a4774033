/*
 * Builds versioned resource names for voices and language common packs, fetches them through a
 * lazily created resource loader, and records the version of each voice or language that finished
 * loading. loadDDResource is the entry point and must run first, so that initLoader runs and the
 * engine version is set. It loads the common pack and the initial voice together, counts their
 * successes and reports through LoadInitResourceCallback, while any other voices and languages
 * load in the background. The shared version map is read and written only inside synchronized
 * methods, and the other public calls query or fetch single models by local or network strategy.
 */
package com.meituan.ai.speech.fusetts.embed.dddresource

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.callback.ModelInfoCallback
import com.meituan.ai.speech.fusetts.callback.ModelLoadCallback
import com.meituan.ai.speech.fusetts.callback.TtsEventDispatcher
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.met.mercury.load.core.DDLoadStrategy
import com.meituan.met.mercury.load.core.DDResource
import com.meituan.met.mercury.load.core.Loader
import com.meituan.met.mercury.load.core.LoaderFactory
import com.meituan.met.mercury.load.core.LoadCallback
import com.meituan.met.mercury.load.core.ResourceException
import com.meituan.met.mercury.load.core.ResourceListCallback
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * A singleton, so loader, the version map and engineVersion are shared by every caller and every
 * loader callback in the process.
 */
object DDDResourceManager {
    private const val TAG = "DDDResourceManager"

    /**
     * ddLoader Speech DDD
     */
    private const val SPEECH_NAME = "speech"
    /**
     * Prefix shared by every voice and common resource name; the batch success handler strips it
     * again to recover the voice name.
     */
    private const val VOICE_PREFIX = "speech_tts_"

    /**
     * Created once by initLoader; every load and check below goes through it with a safe call, so
     * before initLoader runs those requests are skipped and their callbacks never fire.
     */
    var loader: Loader? = null

    /**
     * 发音人资源版本map
     */
    private val voiceVersions: MutableMap<String, String> = HashMap()

    /**
     * 主引擎版本号
     */
    private var engineVersion = ""

    /**
     * 添加发音人下载成功的名称和版本号
     * @param voiceName：发音人名称
     * @param version ：版本号
     */
    @Synchronized
    private fun addVoiceNameVersion(voiceName: String, version: String) {
        // Empty names or versions are never stored, so isVoiceNameExit only reports entries that
        // carry a real version string.
        if (TextUtils.isEmpty(voiceName) || TextUtils.isEmpty(version)) {
            TtsFuseLogger.debug(TAG, "addDDDVoiceNameVersion voiceName=null $voiceVersions")
            return
        }
        // The first recorded version for a name wins: a later load of the same name, even with a
        // different version, leaves the map unchanged, so getVoiceVersion keeps returning the
        // earliest success.
        if (!voiceVersions.containsKey(voiceName)) {
            voiceVersions[voiceName] = version
            TtsFuseLogger.debug(TAG, "addDDDVoiceNameVersion voiceName=$voiceName $voiceVersions")
        } else {
            TtsFuseLogger.debug(
                TAG,
                "addDDDVoiceNameVersion voiceName=$voiceName already add $voiceVersions"
            )
        }
    }

    /**
     * 加载发音人
     */
    private fun batchLoadDDDResource(loadVoiceNameList: List<String>) {
        TtsFuseLogger.debug(TAG, "batchLoadDDDResource loadVoiceNameList=$loadVoiceNameList")
        // All names go to the loader in one call, and each resource reports to the callback on its
        // own, which the per-resource counting in loadDDDInitResource also relies on; LOCAL_FIRST
        // lets a stored copy satisfy the request before the network is used.
        loader?.let {
            it.loadResources(
                HashSet(loadVoiceNameList),
                DDLoadStrategy.LOCAL_FIRST,
                object : LoadCallback {
                    override fun onSuccess(ddResource: DDResource?) {
                        if (ddResource == null) {
                            TtsFuseLogger.error(
                                TAG,
                                "batchLoadDDDResource---onSuccess, ddResource == null"
                            )
                            return
                        }
                        TtsFuseLogger.debug(
                            TAG,
                            "batchLoadDDDResource---onSuccess, business=" + ddResource.business
                                    + ", name=" + ddResource.name
                                    + ", version=" + ddResource.version
                                    + ", md5=" + ddResource.md5
                                    + ", tags=" + ddResource.tags
                                    + ", url=" + ddResource.url
                                    + ", localPath=" + ddResource.localPath
                                    + ", isFromNet=" + ddResource.isFromNet
                                    + ", isPreset=" + ddResource.isPreset
                                    + ", isDefaultPreset=" + ddResource.isDefaultPreset
                        )

                        //存储放入发音人，去除版本号，复原名称
                        val voiceName = ddResource.name
                            .replace(VOICE_PREFIX, "")
                            .replace("_$engineVersion", "")

                        // Reverses getVoiceResourceName: with engineVersion "2",
                        // "speech_tts_anna_2" becomes "anna", the key that isVoiceNameExit and
                        // getVoiceVersion look up. A common pack such as "speech_tts_common_en_2"
                        // is stored as "common_en", not under the language name.
                        addVoiceNameVersion(voiceName, ddResource.version)
                    }

                    // Failures are only logged: no caller is notified and no version is stored, so
                    // the voice simply stays absent from the version map.
                    override fun onFail(e: Exception) {
                        e.printStackTrace()
                        TtsFuseLogger.error(TAG, "batchLoadDDDResource---onFail")
                        if (e is ResourceException) {
                            TtsFuseLogger.error(
                                TAG,
                                "batchLoadDDDResource---onFail" +
                                        ", errCode=" + e.errorCode +
                                        ", resourceName=" + e.resourceName +
                                        "---" + e.message
                            )
                        }
                    }
                })
        }
    }

    /**
     * 发音人资源名称
     */
    fun getVoiceResourceName(voiceName: String): String {
        // Example: voice "anna" with engineVersion "2" gives "speech_tts_anna_2"; the name uses
        // whatever engineVersion holds at call time, so it changes when loadDDResource sets a new
        // one.
        return VOICE_PREFIX + voiceName + "_" + engineVersion
    }

    /**
     * 语言common资源名称
     */
    fun getCommonResourceName(languageName: String): String {
        var commonResourceName = ""
        // An empty name or the configured default language maps to the pack without a language
        // part, e.g. "speech_tts_common_2"; any other language is lowercased with the device
        // locale, so "EN" gives "speech_tts_common_en_2".
        if (TextUtils.isEmpty(languageName) || TTSSynthesisConfig.getDefaultLanguage() == languageName) {
            commonResourceName = VOICE_PREFIX + "common_" + engineVersion
        } else {
            commonResourceName =
                VOICE_PREFIX + "common_" + languageName.lowercase(Locale.getDefault()) + "_" + engineVersion
        }

        return commonResourceName
    }

    /**
     * 对发音人版本判断
     */
    @Synchronized
    fun isVoiceNameExit(voiceName: String): Boolean {
        TtsFuseLogger.debug(TAG, "isVoiceNameExit voiceName=$voiceName $voiceVersions")
        // True once any version is recorded under this key, whether by a batch load, the initial
        // load (which also records the language name) or a network model download.
        return voiceVersions.containsKey(voiceName)
    }

    /**
     * 获取版本号
     */
    @Synchronized
    fun getVoiceVersion(voiceName: String): String? {
        // Null when nothing was ever recorded under the name.
        return voiceVersions[voiceName]
    }

    /**
     * 加载所有DDD资源
     */
    fun loadDDResource(
        engineVersionHead: String,
        initVoiceName: String,
        loadVoiceNameList: List<String>?,
        defaultLanguage: String,
        loadLanguageList: List<String>?,
        callback: LoadInitResourceCallback?

    ) {
        // Must come first, because the log line below dereferences loader with !! and every load
        // call is skipped while it is null.
        initLoader()

        //engine主引擎版本号
        engineVersion = engineVersionHead
        // engineVersion was assigned just above, before any name is built, because every resource
        // name and the suffix stripped from batch results include it.
        TtsFuseLogger.debug(
            TAG,
            "loadDDResource ddBaseResourceVersion=$engineVersion" +
                    ", initVoiceName=" + initVoiceName +
                    ", loadVoiceNameList=" + loadVoiceNameList +
                    ", " + "ddLoader=" + (if (loader!!.isTestEnv()) "测试环境" else "线上环境")

        )
        //加载解析common 跟 initVoice
        loadDDDInitResource(initVoiceName, defaultLanguage, DDLoadStrategy.LOCAL_FIRST, callback)

        //后台加载其他资源
        val loadResourceList: MutableList<String> = ArrayList()
        // Extra voices and languages are merged into one name list; this batch is requested right
        // after the init request without waiting for its callback, so results from both groups may
        // arrive in any order.
        if (!loadVoiceNameList.isNullOrEmpty()) {
            for (voiceName in loadVoiceNameList) {
                loadResourceList.add(getVoiceResourceName(voiceName))
            }
        }
        if (!loadLanguageList.isNullOrEmpty()) {
            for (languageName in loadLanguageList) {
                loadResourceList.add(getCommonResourceName(languageName))
            }
        }
        //加载之外资源
        if (loadResourceList.isNotEmpty()) {
            // Skipped when both lists are null or empty, so the loader is never asked for an empty
            // set.
            batchLoadDDDResource(loadResourceList)
        }
    }

    /**
     * 加载初始化语言和发音人资源
     * 并通知资源初始化
     */
    private fun loadDDDInitResource(
        initVoiceName: String,
        initLanguage: String,
        strategy: DDLoadStrategy,
        callback: LoadInitResourceCallback?
    ) {
        TtsFuseLogger.debug(
            TAG,
            "loadDDDInitResource start initVoiceName=" +
                    initVoiceName + " " + initLanguage + " " + strategy
        )
        // Names are computed once here, so the callbacks compare against these exact strings even
        // if engineVersion changes later.
        val commonName: String = getCommonResourceName(initLanguage)
        val initVoiceResourceName = getVoiceResourceName(initVoiceName)
        // Counter and map are local to this call, so separate init loads never share progress; the
        // counter reaches 2 only after both the common pack and the initial voice have succeeded.
        val finishCounter = AtomicInteger()
        val resultMap = HashMap<String, DDResource>()
        loader?.let {
            it.loadResources(
                setOf(commonName, initVoiceResourceName),
                strategy,
                object : LoadCallback {
                    override fun onFail(e: Exception?) {
                        e?.printStackTrace()
                        // Only a ResourceException carries the resource name, so other exceptions
                        // are neither reported nor forwarded; a failure of either resource reports
                        // code 100103 with a message saying which one failed.
                        if (e is ResourceException) {
                            TtsFuseLogger.error(TAG, "loadDDDInitResource onFail " + e.resourceName + " " + e)
                            NetLogger.reportModeDownload(false, e.resourceName, "", e.errorCode)
                            if (e.resourceName == commonName) {
                                callback?.onInitResourceLoadFail(
                                    100103,
                                    "common资源下载失败"
                                )
                            }
                            if (e.resourceName == initVoiceResourceName) {
                                callback?.onInitResourceLoadFail(
                                    100103,
                                    "初始化发音人资源下载失败"
                                )
                            }

                        }
                    }

                    override fun onSuccess(ddResource: DDResource?) {
                        // 判断是不是需要加载的言和资源
                        var reachedTwo = false
                        // Storing the result and incrementing happen under one lock, so just one
                        // callback sees the count become 2 and triggers handleLoadSuccess; results
                        // with other names are ignored and do not count.
                        synchronized(resultMap) {
                            if (ddResource != null && (ddResource.name == commonName || ddResource.name == initVoiceResourceName)) {
                                resultMap[ddResource.name] = ddResource
                                reachedTwo = finishCounter.incrementAndGet() == 2
                            }
                        }

                        TtsFuseLogger.debug(
                            TAG, "loadDDDInitResource onSuccess=$ddResource ${finishCounter}"
                        )
                        // handleLoadSuccess runs after the lock is released and reads the two
                        // entries already stored in resultMap.
                        if (reachedTwo) {
                            handleLoadSuccess(
                                resultMap[commonName],
                                resultMap[initVoiceResourceName],
                                initVoiceName, initLanguage, callback
                            )
                        }
                        // A download success is logged only for copies fetched from the network,
                        // not for copies already stored locally.
                        if (ddResource != null && ddResource.isFromNet) {
                            NetLogger.reportModeDownload(
                                true,
                                ddResource.name,
                                ddResource.version,
                                0
                            )
                        }
                        // A null result cannot be matched to either name, so it is reported as a
                        // generic failure (log code -999, callback code 100103), whatever the
                        // counter says.
                        if (ddResource == null) {
                            TtsFuseLogger.error(TAG, "loadDDDInitResource onFail 资源为空")
                            NetLogger.reportModeDownload(
                                false,
                                "",
                                "",
                                -999
                            )
                            callback?.onInitResourceLoadFail(
                                100103,
                                "资源为空"
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * 通知资源初始化结束
     */
    private fun handleLoadSuccess(
        ddCommonResource: DDResource?,
        ddInitVoiceResource: DDResource?,
        initVoiceName: String,
        initLanguage: String,
        callback: LoadInitResourceCallback?

    ) {
        // Both checks guard against a missing map entry; codes 0 and 1 tell the callback whether
        // the common pack or the voice was absent.
        if (ddCommonResource == null) {
            TtsFuseLogger.error(TAG, "handleLoadSuccess---language--ddResource == null")
            callback?.onInitResourceLoadFail(0, "commonDDD资源为空")
            return
        }
        if (ddInitVoiceResource == null) {
            TtsFuseLogger.error(TAG, "handleLoadSuccess---voice--ddResource == null")
            callback?.onInitResourceLoadFail(1, "初始化发音人DDD资源为空")
            return
        }

        TtsFuseLogger.debug(
            TAG,
            "handleLoadSuccess $initVoiceName $initLanguage"
        )

        // 存入下载成功的语言和发音人版本号
        addVoiceNameVersion(initLanguage, ddCommonResource.version)
        // The language is recorded under its raw name next to the voice, so
        // isVoiceNameExit(initLanguage) also becomes true; versions are stored before the success
        // callback, so the callback can already query them.
        addVoiceNameVersion(initVoiceName, ddInitVoiceResource.version)
        // 下载结果回调
        callback?.onInitResourceLoadSuccess(ddCommonResource, ddInitVoiceResource)
    }


    /**
     * 获取发音人模型版本
     */
    fun getVoiceModelVersion(voiceName: String, infoCallback: ModelInfoCallback) {
        // Asks the loader only to check the resource, not to load it; on success the version of
        // the first returned entry is reported.
        val resourceName = getVoiceResourceName(voiceName)
        loader?.let {
            it.checkResources(listOf(resourceName), null, object : ResourceListCallback {
                override fun onFail(e: Exception?) {
                    e?.printStackTrace()
                    infoCallback.onLoadFail(
                        605353, voiceName + " 资源为空"
                    )
                }

                override fun onSuccess(resources: List<DDResource>?) {
                    // Any exception while handling the list, including one thrown by onLoadSuccess
                    // itself, is turned into onLoadFail with code 605353.
                    try {
                        if (resources == null || resources.isEmpty()) {
                            infoCallback.onLoadFail(
                                605353, voiceName + " 资源为空"
                            )
                        } else {
                            val version = resources[0].version
                            infoCallback.onLoadSuccess(version)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        infoCallback.onLoadFail(
                            605353, voiceName + " 资源为空"
                        )
                    }
                }
            })
        }
    }

    /**
     * 初始化DDLoader
     */
    fun initLoader() {
        // Creates the loader once for the "speech" business name; later calls keep the existing
        // instance and the debug flag set on the first call.
        if (loader == null) {
            loader = LoaderFactory.getLoader(SPEECH_NAME)
            loader!!.setDebug(TTSSdkState.isDebug())
        }
    }


    /**
     * 加载本地DDD资源
     */
    fun loadDDDLocalResource(
        voiceName: String?,
        languageName: String?,
        callback: LoadDDDResourceCallback?
    ) {
        // At least one name is required; otherwise the callback fails with 605353 and the loader
        // is never touched.
        if (voiceName == null && languageName == null) {
            if (callback != null) {
                callback.onLoadFail(605353, "参数为空")
            }
            return
        }

        // LinkedHashSet keeps the voice name ahead of the common name and drops a duplicate.
        val resourceNames =
            LinkedHashSet<String>()
        if (voiceName != null) {
            resourceNames.add(getVoiceResourceName(voiceName))
        }
        if (languageName != null) {
            resourceNames.add(getCommonResourceName(languageName))
        }
        TtsFuseLogger.debug(TAG, "loadDDDLocalResource $voiceName $languageName")

        // LOCAL_ONLY never downloads; each requested resource reports separately, so asking for
        // both a voice and a language can lead to two callback calls, each a success or a failure.
        loader?.let {
            it.loadResources(
                resourceNames,
                DDLoadStrategy.LOCAL_ONLY,
                object : LoadCallback {
                    override fun onSuccess(ddResource: DDResource?) {
                        when (ddResource) {
                            null -> {
                                TtsFuseLogger.debug(
                                    TAG,
                                    "loadDDDLocalResource---onSuccess, ddResource == null"
                                )
                                callback?.onLoadFail(605353, "发音人DD资源为空")
                            }
                            else -> {
                                TtsFuseLogger.debug(
                                    TAG,
                                    "loadDDDLocalResource---onSuccess" +
                                            ", ddResource=" + ddResource
                                )
                                callback?.onLoadSuccess(ddResource)
                            }
                        }
                    }

                    override fun onFail(e: Exception) {
                        e.printStackTrace()
                        val errorMsg: String
                        // The message carries the resource name and loader error code only for a
                        // ResourceException, but the code handed to the callback is 605353 in
                        // every case.
                        if (e is ResourceException) {
                            TtsFuseLogger.error(
                                TAG,
                                ("ddLoader---onFail, errCode=" + e.errorCode
                                        + ", resourceName=" + e.resourceName + "---" + e.message)
                            )
                            errorMsg = ("资源加载失败"
                                    + "--resourceName=" + e.resourceName + ", code=" + e.errorCode + ", message=" + e.message)
                        } else {
                            TtsFuseLogger.error(TAG, "loadDDDLocalResource---onFail")
                            errorMsg = "资源加载失败"
                        }

                        callback?.onLoadFail(605353, errorMsg)
                    }
                })
        }
    }

    /**
     * 加载模型信息，保存版本号
     * @param voiceName
     * @param strategy:模式
     * @param saveVersion: 保存版本号，仅联网下载需要保存
     * @param infoCallback   回调
     */
    private fun getLocalModelInfo(
        voiceName: String, strategy: DDLoadStrategy,
        saveVersion: Boolean, infoCallback: ModelInfoCallback
    ) {
        val resourceName = getVoiceResourceName(voiceName)
        // Download start, failure and success events and the network logs are sent only for
        // NET_ONLY, so local lookups stay silent.
        if (strategy === DDLoadStrategy.NET_ONLY) {
            TtsEventDispatcher.onModelDownloadStart(resourceName)
        }
        loader?.let {
            it.loadResource(resourceName, strategy, object : LoadCallback {
                override fun onSuccess(ddResource: DDResource?) {
                    when (ddResource) {
                        null -> {
                            if (strategy === DDLoadStrategy.NET_ONLY) {
                                TtsEventDispatcher.onModelDownloadFailed(
                                    resourceName,
                                    "", 605353,
                                    resourceName + " 资源为空"
                                )
                                NetLogger.reportModeDownload(
                                    false,
                                    resourceName,
                                    "",
                                    -999
                                )
                            }
                            infoCallback.onLoadFail(
                                605353, resourceName + " 资源为空"
                            )
                        }
                        else -> {
                            TtsFuseLogger.debug(
                                TAG,
                                "getLocalModelInfo" + ", ddResource=" + ddResource
                            )
                            // Only the network path saves versions; loadLocalModelInfo passes
                            // false, so a local lookup never adds a voice to the map, and an
                            // already recorded voice keeps its first version.
                            if (saveVersion) {
                                addVoiceNameVersion(voiceName, ddResource.version)
                            }
                            if (strategy === DDLoadStrategy.NET_ONLY) {
                                TtsEventDispatcher
                                    .onModelDownloadSucceed(resourceName, ddResource.version)
                                NetLogger.reportModeDownload(
                                    true,
                                    ddResource.name,
                                    ddResource.version,
                                    0
                                )
                            }
                            infoCallback.onLoadSuccess(ddResource.version)
                        }
                    }
                }

                override fun onFail(e: Exception) {
                    e.printStackTrace()
                    TtsFuseLogger.error(TAG, "getLocalModelInfo---onFail")
                    // Unlike loadDDDLocalResource, this path passes on the loader's own error code
                    // instead of 605353 when the exception is a ResourceException.
                    var errCode = 605353
                    var errorMsg: String
                    if (e is ResourceException) {
                        TtsFuseLogger.error(TAG, "ddLoader---onFail, error=$e")
                        errorMsg = ("资源加载失败"
                                + "--resourceName=" + e.resourceName + ", code=" + e.errorCode + ", message=" + e.message)
                        errCode = e.errorCode
                    } else {
                        errorMsg = "资源加载失败"
                    }
                    if (strategy === DDLoadStrategy.NET_ONLY) {
                        TtsEventDispatcher
                            .onModelDownloadFailed(resourceName, "", errCode, errorMsg)
                        NetLogger.reportModeDownload(false, resourceName, "", errCode)
                    }

                    infoCallback.onLoadFail(errCode, errorMsg)
                }
            })
        }
    }


    /**
     * 加载本地模型信息
     */
    fun loadLocalModelInfo(
        voiceName: String,
        infoCallback: ModelInfoCallback
    ) {
        // Local lookup: reports the stored model's version without recording it or sending
        // download events.
        getLocalModelInfo(voiceName, DDLoadStrategy.LOCAL_ONLY, false, infoCallback)
    }

    /**
     * 联网模下载型信息, 保存版本号
     */
    fun loadNetModelInfo(
        voiceName: String,
        infoCallback: ModelLoadCallback
    ) {
        // Network download: ModelLoadCallback is accepted where ModelInfoCallback is expected, and
        // on success the version is recorded, so isVoiceNameExit then returns true for this voice.
        getLocalModelInfo(voiceName, DDLoadStrategy.NET_ONLY, true, infoCallback)
    }

}
