/*
 * Caches synthesized audio bytes on disk, keyed by the MD5 of a CacheInfo built from the synthesis
 * config. init opens the DiskLruCache once and must run before saving or reading; until then
 * writes fail with TTS_CACHE_SAVE_ERROR and reads return an empty list. startActualSynthesis or
 * startBeforeSynthesis installs a CacheInfoSaveCallback whose complete step calls saveCacheInfo,
 * which writes one entry through writeDiskCache and flushes on success. A shared isStartSyn flag
 * lets only the first start call of a cycle run, until reset clears it.
 */
package com.meituan.ai.speech.tts.base.data.cache

import android.content.Context

import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.environment.EnvironmentInfo
import com.meituan.ai.speech.tts.base.event.CommonCallback
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.synth.IDataSynthesisListener
import com.meituan.ai.speech.tts.base.utils.FileUtils
import com.sankuai.common.utils.DiskLruCache
import com.sankuai.common.utils.MD5

import java.io.IOException
import java.io.InputStream

class CacheInfoManager {
    // 应用上下文
    private var context: Context? = null

    // 磁盘缓存策略
    private var mDiskLruCache: DiskLruCache? = null

    // 为防止多次调用出现错误，标记是否已开始合成
    private var isStartSyn = false

    // 仅保存缓存的回调
    private var mSaveOnlyCacheInfo: CacheInfoSaveCallback? = null

    // 实际合成时保存缓存的回调
    private var mSaveActualCacheInfo: CacheInfoSaveCallback? = null

    // 当前会话ID
    private var mCurrentSessionId = ""

    /**
     * 获取持久化文件名称的MD5字段
     * 拼写规则：android_tts_cache_文本_音色_语速_音量_音频格式_采样率_音色资源版本_SDK版本
     */
    private fun getCacheMd5Key(info: CacheInfo): String {
        val fileConfigStr = info.splitCacheKey()
        LocalLogger.d(TAG, "getFileMd5Key fileConfigStr=$fileConfigStr")
        // Only the MD5 of the joined string reaches the disk cache as a key; the full
        // string is just logged.
        return MD5.getMessageDigest(fileConfigStr.toByteArray())
    }

    /**
     * 读取缓存
     */
    private fun readDiskCache(cacheKey: String): ArrayList<Byte> {
        // Stays empty on a cache miss, when the cache was never opened, or when reading throws, so
        // callers cannot tell a miss from a read error.
        val allData = arrayListOf<Byte>()
        var input: InputStream? = null
        try {
            // 查看是否有缓存文件
            val snapshot = mDiskLruCache?.get(cacheKey)
            // Index 0 is the same slot that writeDiskCache fills through newOutputStream(0).
            input = snapshot?.getInputStream(0)
            if (input != null) {
                var len: Int
                val buffer = ByteArray(1024)
                // Copies in chunks of at most 1024 bytes; a 2500-byte entry is read as 1024, 1024
                // and 452 bytes, using len so a short final read adds no stale buffer bytes.
                while (input.read(buffer).also { len = it } != -1) {
                    allData.addAll(buffer.take(len))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return allData
    }

    /**
     * 保存合成数据到缓存文件中
     *
     * @param audioPcmData 音频pcm数据
     * @param config       本次合成配置
     */
    internal fun saveCacheInfo(config: TTSActualSynConfig, audioPcmData: ByteArray): Int {
        val cacheInfo = CacheInfo(config, config.actualVoiceName, EnvironmentInfo.sdkVersionName)
        // The key is built the same way as in getSynthesisCacheData, so a later lookup with an
        // equal config finds this entry.
        val cacheKey = getCacheMd5Key(cacheInfo)
        LocalLogger.d(TAG, "saveCacheInfo diskLruCacheSize=" + mDiskLruCache?.size() + " cacheKey=" + cacheKey + ", cacheInfo=" + cacheInfo)

        // 写文件到缓存磁盘目录中
        val errorCode = writeDiskCache(cacheKey, audioPcmData, config)
        // Flushing is skipped when the write failed, and the error code is still returned to the
        // caller.
        if (errorCode == 0) {
            mDiskLruCache?.flush()
        }
        LocalLogger.d(TAG, "saveCacheInfo end diskLruCacheSize=" + mDiskLruCache?.size())
        return errorCode
    }

    /**
     * 写入缓存磁盘目录中
     */
    private fun writeDiskCache(cacheKey: String, resultData: ByteArray, config: TTSActualSynConfig): Int {
        var errorCode = 0
        // The start event is sent before the editor is requested, so every save reports start
        // followed by either saved or failed.
        CommonCallback.onCacheStart(config, cacheKey)
        // The editor is null when init never opened the cache or edit returns null; both cases report
        // the same 605502 code as a write failure.
        val editor = mDiskLruCache?.edit(cacheKey) //key -> 存储key
        if (editor != null) {
            try {
                // use closes the stream before commit runs, so the whole byte array is written to
                // value slot 0 first.
                editor.newOutputStream(0).use { os ->
                    os.write(resultData)
                    os.flush()
                }
                editor.commit()
                // Reached only after commit() returns without throwing.
                CommonCallback.onCacheSaved(config, cacheKey)
            } catch (e: Exception) {
                e.printStackTrace()
                LocalLogger.e(TAG, "saveCacheInfo 保存合成文件错误, ex=" + e.message)
                errorCode = TTSErrorCode.TTS_CACHE_SAVE_ERROR
                CommonCallback.onCacheFailed(config, errorCode, "保存合成文件错误, ex=" + e.message, cacheKey)
            }
        } else {
            LocalLogger.e(TAG, "saveCacheInfo DiskLruCache为空")
            errorCode = TTSErrorCode.TTS_CACHE_SAVE_ERROR
            CommonCallback.onCacheFailed(config, errorCode, "DiskLruCache为空", cacheKey)
        }
        return errorCode
    }

    /**
     *
     *
     * 获取本次的合成数据是否在缓存文件中存在
     *
     *
     * limit：
     * 1.获取本地文本参数
     * 2.判断本地的缓存文件是否包括
     * 3.如果有，获取音频文件数据
     */
    fun getSynthesisCacheData(actualSynConfig: TTSActualSynConfig): ArrayList<Byte> {
        // Builds the key with the same arguments as saveCacheInfo; a config that differs in any
        // key field misses the cache.
        val info = CacheInfo(actualSynConfig, actualSynConfig.actualVoiceName, EnvironmentInfo.sdkVersionName)
        // 获取cacheKey
        val cacheKey = getCacheMd5Key(info)
        LocalLogger.d(TAG, "getSynthesisCacheKey cacheKey=$cacheKey, cacheInfo=$info")

        // 音频数据所有字节
        return readDiskCache(cacheKey)
    }

    /**
     * 初始化对象
     */
    fun init(context: Context, maxSize: Int) {
        this.context = context
        // maxSize is multiplied by 1048576, so maxSize 50 gives a limit of 52428800 bytes; the
        // product is a Long.
        val maxDiskCacheSize = maxSize * BASE_DISK_LRU_CACHE_SIZE
        LocalLogger.d(TAG, "init mDiskLruCache=$mDiskLruCache, maxDiskCacheSize=$maxDiskCacheSize")
        // The cache is opened only once; later init calls just replace the context and ignore the
        // new maxSize.
        if (mDiskLruCache == null) {
            try {
                val cachePath = FileUtils.getSynthesisCachePath(context)
                LocalLogger.d(TAG, "init cachePath=$cachePath")
                // Opened with one value per entry, matching the single slot 0 used for reads and
                // writes; if opening throws, mDiskLruCache stays null and the error is only
                // logged.
                mDiskLruCache = DiskLruCache.open(
                        cachePath, EnvironmentInfo.sdkVersionCode, 1, maxDiskCacheSize)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                LocalLogger.i(TAG, "init failed, error = " + throwable.localizedMessage)
            }
        }
    }

    fun startActualSynthesis(sessionId: String) {
        // The flag is shared with startBeforeSynthesis, so once either method has run, both return
        // early until reset is called.
        if (isStartSyn) {
            // 避免重复开始
            return
        }
        isStartSyn = true
        mCurrentSessionId = sessionId

        // This callback ignores start and failed and always saves on complete, without checking
        // isSaveSynthesisCache.
        mSaveActualCacheInfo = object : CacheInfoSaveCallback {
            override fun start(actualSynConfig: TTSActualSynConfig) {}

            override fun complete(actualSynConfig: TTSActualSynConfig, dataArray: ByteArray) {
                saveCacheInfo(actualSynConfig, dataArray)
            }

            override fun failed(actualSynConfig: TTSActualSynConfig, errorCode: Int, errorMsg: String) {}
        }
    }

    fun startBeforeSynthesis(sessionId: String, saveSynthesisDataListener: IDataSynthesisListener?) {
        if (isStartSyn) {
            // 避免重复开始
            return
        }
        isStartSyn = true
        mCurrentSessionId = sessionId

        mSaveOnlyCacheInfo = object : CacheInfoSaveCallback {
            override fun start(actualSynConfig: TTSActualSynConfig) {}

            override fun complete(actualSynConfig: TTSActualSynConfig, dataArray: ByteArray) {
                // Saving depends on the per-config isSaveSynthesisCache flag, and the save result
                // is only logged.
                if (actualSynConfig.isSaveSynthesisCache) {
                    val result = saveCacheInfo(actualSynConfig, dataArray)
                    LocalLogger.i(TAG, "saveCacheInfo result :$result", actualSynConfig.sessionId)
                }
                // The listener is told the synthesis completed with true whether saving was
                // skipped, succeeded or failed.
                saveSynthesisDataListener?.dataSynthesisComplete(actualSynConfig, true)
            }

            override fun failed(actualSynConfig: TTSActualSynConfig, errorCode: Int, errorMsg: String) {
                saveSynthesisDataListener?.dataSynthesisFail(actualSynConfig, errorCode, errorMsg)
            }
        }
    }

    /**
     * Stays null until startActualSynthesis has run.
     */
    val actualCacheInfoCallback: CacheInfoSaveCallback?
        get() = mSaveActualCacheInfo

    /**
     * Stays null until startBeforeSynthesis has run.
     */
    val beforeCacheInfoCallback: CacheInfoSaveCallback?
        get() = mSaveOnlyCacheInfo

    fun reset() {
        // Only the guard flag is cleared; the session ID and both callbacks keep their earlier
        // values until a start method replaces them.
        isStartSyn = false
    }

    companion object {
        private const val TAG = "CacheInfo"

        private const val BASE_DISK_LRU_CACHE_SIZE = 1048576L
    }
}
