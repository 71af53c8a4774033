/*
 * Stores synthesized audio in a DiskLruCache and reads it back, keyed by an MD5 of the request's
 * CacheInfo name. init must run first to open the cache; until it succeeds, reads return an empty
 * list and writes report 605502. getCachedAudio and saveAudio build the key the same way, so a
 * request saved once is found again while the voice resource and SDK versions stay unchanged. One
 * of two callback objects routes audio into saveAudio. The task callback also reports success or
 * failure to a SynthesisEventListener, while the save callback only writes.
 */
package com.meituan.ai.speech.fusetts.cache

import android.content.Context
import com.meituan.ai.speech.fusetts.callback.TtsEventDispatcher
import com.meituan.ai.speech.fusetts.config.TTSSdkState
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.synthesis.helper.VoiceVersionHelper
import com.meituan.ai.speech.fusetts.taskmanager.SynthesisEventListener
import com.meituan.ai.speech.fusetts.utils.CachePathProvider
import com.sankuai.common.utils.DiskLruCache
import com.sankuai.common.utils.MD5
import java.io.IOException
import java.io.InputStream

/**
 * 磁盘缓存管理器 - 负责合成前命中判断与合成后落盘。
 *
 * 功能：
 * 1. 缓存索引维护（基于 DiskLruCache）
 * 2. 将“是否需要写缓存”转换为监听器/回调的组合行为
 * 3. 记录缓存保存等关键事件
 *
 */
internal class DiskCacheManager {
    private val tag = "CacheInfo"
    /**
     * Stays null until init opens the cache, and also stays null if opening throws; every read and
     * write checks it before use.
     */
    private var mDiskLruCache: DiskLruCache? = null
    private var context: Context? = null

    // 持有任务层包装回调与落盘回调这两个内部回调。
    var taskCallback: CacheSynthesisCallback? = null
        private set
    var saveCallback: CacheSynthesisCallback? = null
        private set
    /**
     * Shared by initTaskCallback and initSaveCallback, so whichever runs first wins and the other
     * returns at once; at most one of taskCallback and saveCallback is ever set on an instance.
     */
    private var initialized = false

    // 磁盘缓存大小单位（1M）
    private val maxCacheSize = (1 * 1024 * 1024).toLong()
    private var sessionId = ""

    /**
     * The cache limit is diskCacheSize megabytes; for example, 50 gives 50 × 1048576 = 52428800
     * bytes. A second call does not reopen an already open cache, but it does replace the stored
     * context.
     */
    fun init(context: Context, diskCacheSize: Int) {
        val ctx = context
        this.context = ctx
        TtsFuseLogger.debug(tag, "init mDiskLruCache=$mDiskLruCache, maxDiskCacheSize=${maxCacheSize * diskCacheSize}")
        if (mDiskLruCache == null) {
            try {
                val cachePath = CachePathProvider.getDiskCacheDir(ctx)
                TtsFuseLogger.debug(tag, "init cachePath=$cachePath")
                // One value is kept per entry, which is why readCacheData and writeCacheEntry both
                // use index 0.
                mDiskLruCache = DiskLruCache.open(cachePath, TTSSdkState.sdkVersionCode, 1, diskCacheSize * maxCacheSize)
            } catch (t: Throwable) {
                t.printStackTrace()
                TtsFuseLogger.info(tag, "init failed, error = " + t.localizedMessage)
            }
        }
    }

    // 初始化供任务层使用的缓存包装监听器。
    fun initTaskCallback(sessionId: String, taskListener: SynthesisEventListener?) {
        if (initialized) {
            return
        }
        initialized = true
        this.sessionId = sessionId
        taskCallback = object : CacheSynthesisCallback {
            override fun onStart(actualSynConfig: ActualSynthesisConfig) {
                taskListener?.dataSynthesisStart(actualSynConfig)
            }

            @Throws(IOException::class)
            override fun onAudioData(actualSynConfig: ActualSynthesisConfig, data: ByteArray) {
                // A result of 0 reports completion; any other result is passed to the listener as
                // the failure code. An IOException from saving propagates before the listener is
                // told anything.
                val result = saveSynthesisAudio(this@DiskCacheManager, actualSynConfig, data)
                if (result == 0) {
                    taskListener?.dataSynthesisComplete(actualSynConfig, true)
                } else {
                    taskListener?.dataSynthesisFail(
                        actualSynConfig, result, "保存合成文件错误"
                    )
                }
            }

            override fun onError(actualSynConfig: ActualSynthesisConfig, errCode: Int, errMsg: String) {
                taskListener?.dataSynthesisFail(actualSynConfig, errCode, errMsg)
            }
        }
    }

    /**
     * 初始化回调保存器
     *
     * @param sessionId 会话ID
     */
    // 初始化真正负责落盘的内部回调。
    fun initSaveCallback(sessionId: String) {
        if (initialized) {
            return
        }
        initialized = true
        this.sessionId = sessionId
        saveCallback = object : CacheSynthesisCallback {
            // Start and error events are ignored here, so this callback only persists audio that
            // arrives, and it drops the save result.
            override fun onStart(config: ActualSynthesisConfig) = Unit

            @Throws(IOException::class)
            override fun onAudioData(actualSynConfig: ActualSynthesisConfig, data: ByteArray) {
                saveSynthesisAudio(this@DiskCacheManager, actualSynConfig, data)
            }

            override fun onError(actualSynConfig: ActualSynthesisConfig, errCode: Int, errMsg: String) = Unit
        }
    }

    /**
     * 获取缓存的合成结果。
     *
     * @return 缓存命中时返回音频数据，否则返回空列表。
     */
    fun getCachedAudio(actualSynConfig: ActualSynthesisConfig): ArrayList<Byte> {
        // The key uses the voice's current resource version and the SDK version name, matching
        // saveAudio, so a hit requires both versions to equal those used when the entry was
        // written.
        val cacheInfo = CacheInfo(
            actualSynConfig, VoiceVersionHelper.getVoiceVersion(actualSynConfig.voiceName), TTSSdkState.sdkVersionName
        )
        val md5key = computeMd5Key(cacheInfo)
        TtsFuseLogger.debug(tag, "getSynthesisCacheKey cacheKey=${md5key}, cacheInfo=${cacheInfo}")
        return readCacheData(md5key)
    }

    /**
     * 将音频数据写入缓存条目。
     *
     * @return 成功返回 0，失败返回缓存错误码 605502。
     */
    @Throws(IOException::class)
    fun writeCacheEntry(
        cacheKey: String,
        data: ByteArray,
        actualSynConfig: ActualSynthesisConfig
    ): Int {
        val dispatcher = TtsEventDispatcher.instance
        dispatcher.onCacheStart(actualSynConfig, cacheKey)

        // A null editor, whether because the cache is not open or because edit returns null, takes
        // the failure branch and yields 605502.
        val editor = if (mDiskLruCache != null) mDiskLruCache?.edit(cacheKey) else null
        return if (editor != null) {
            try {
                // use closes the stream before commit, so the entry is committed only after all
                // bytes are written and flushed.
                editor.newOutputStream(0).use { os ->
                    os.write(data)
                    os.flush()
                }
                editor.commit()
                dispatcher.onCacheSaved(actualSynConfig, cacheKey)
                0
            } catch (e: Exception) {
                e.printStackTrace()
                // Abort has its own try so that a failure while aborting cannot replace the 605502
                // result or skip the failure event.
                try {
                    editor.abort()
                } catch (ignored: Exception) {
                }
                TtsFuseLogger.error(tag, "saveCacheInfo 保存合成文件错误, ex=" + e.message)
                dispatcher.onCacheFailed(
                    actualSynConfig, 605502, "保存合成文件错误, ex=" + e.message, cacheKey
                )
                // 抛出异常，返回保存失败编号
                605502
            }
        } else {
            TtsFuseLogger.error(tag, "saveCacheInfo DiskLruCache为空")
            val code = 605502
            dispatcher.onCacheFailed(actualSynConfig, code, "DiskLruCache为空", cacheKey)
            code
        }
    }

    // 计算能唯一标识一次合成请求的缓存 key。
    private fun computeMd5Key(cacheInfo: CacheInfo): String {
        val fileConfigStr = cacheInfo.buildCacheName()
        TtsFuseLogger.debug(tag, "getFileMd5Key fileConfigStr=$fileConfigStr")
        // Hashing the built name turns request text of any length or content into a key for the
        // cache.
        return MD5.getMessageDigest(fileConfigStr.toByteArray())
    }

    // 直接读取磁盘缓存条目内容并转成字节数组。
    // 缓存命中读取
    private fun readCacheData(cacheKey: String): ArrayList<Byte> {
        // A miss or an unopened cache returns an empty list. If reading throws midway, the bytes
        // gathered so far are still returned.
        var snapshot: DiskLruCache.Snapshot? = null
        val bytes = ArrayList<Byte>()
        var `is`: InputStream? = null
        try {
            if (mDiskLruCache != null) {
                snapshot = mDiskLruCache?.get(cacheKey)
            }
            if (snapshot != null) {
                `is` = snapshot.getInputStream(0)
            }
            if (`is` != null) {
                val buffer = ByteArray(1024)
                var len: Int
                while (`is`.read(buffer).also { len = it } != -1) {
                    // take(len) appends only the bytes filled by this read, so leftover bytes from
                    // an earlier, longer read never leak into the result.
                    bytes.addAll(buffer.take(len))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bytes
    }

    /**
     * 保存合成后的音频数据。
     *
     * @return 成功返回 0，失败返回缓存错误码。
     */
    // 保存合成结果
    @Throws(IOException::class)
    fun saveAudio(actualSynConfig: ActualSynthesisConfig, data: ByteArray): Int {
        // The key derivation is identical to getCachedAudio's, so data saved here is what a later
        // lookup for the same config finds.
        val cacheInfo = CacheInfo(
            actualSynConfig, VoiceVersionHelper.getVoiceVersion(actualSynConfig.voiceName), TTSSdkState.sdkVersionName
        )
        val cacheKey = computeMd5Key(cacheInfo)
        TtsFuseLogger.debug(
            tag, "saveCacheInfo diskLruCacheSize=" + mDiskLruCache?.size()
                    + " cacheKey=" + cacheKey + ", cacheInfo=" + cacheInfo
        )
        // 写入缓存
        val code = writeCacheEntry(cacheKey, data, actualSynConfig)
        TtsFuseLogger.debug(tag, "saveCacheInfo end diskLruCacheSize=" + mDiskLruCache?.size())
        return code
    }

    /**
     * Both callback objects share this helper to call saveAudio on the manager that created them.
     */
    companion object {
        @Throws(IOException::class)
        private fun saveSynthesisAudio(
            cacheManager: DiskCacheManager, actualSynConfig: ActualSynthesisConfig, data: ByteArray
        ): Int {
            return cacheManager.saveAudio(actualSynConfig, data)
        }
    }
}
