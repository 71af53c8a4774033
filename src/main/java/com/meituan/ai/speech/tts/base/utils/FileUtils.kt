/*
 * Resolves the TTS storage directories through CIPStorageCenter under a fixed channel, and reads
 * files fully into memory. The external area is used when media is mounted, otherwise the internal
 * one, and any missing directory is created on demand. getSynthesisCachePath builds its path on
 * top of getCacheFolder. getBytesByFile returns null for every failure case, while readFile never
 * throws and returns whatever bytes it collected.
 */
package com.meituan.ai.speech.tts.base.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.android.cipstorage.StorageArea
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object FileUtils {
    private const val TTS_FILE_BASE_PATH = ""
    private const val TTS_SYNTHESIS_CACHE_PATH = "/cache_data/synthesis"
    private const val CIP_STORAGE_CHANNEL = "ai_speech_sdk_fusetts"

    private fun getCacheFolder(context: Context): File {
        var folder: File
        // The storage area depends on whether external media is mounted at the moment of the call.
        folder = if (sdCardExists()) {
            CIPStorageCenter.requestExternalFilePath(
                context, CIP_STORAGE_CHANNEL, TTS_FILE_BASE_PATH, StorageArea.e
            )
        } else {
            CIPStorageCenter.requestFilePath(context, CIP_STORAGE_CHANNEL, TTS_FILE_BASE_PATH, StorageArea.e)
        }
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder
    }

    fun getBytesByFile(filePath: String): ByteArray? {
        // An empty path, a missing file or a failed read all give null.
        if (TextUtils.isEmpty(filePath)) return null
        val file = File(filePath)
        if (!file.exists()) return null
        try {
            FileInputStream(filePath).use {
                // A zero-length file gives null rather than an empty array; use closes the stream
                // on each of these returns.
                if (it.channel.size() == 0L) return null
                // The buffer is sized from available() and filled with one read call.
                return ByteArray(it.available()).apply {
                    it.read(this)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 获取缓存文件路径
     * @param context 上下文
     */
    fun getSynthesisCachePath(context: Context): File {
        // File(parent, child) places the subpath under the cache folder even though it starts with
        // a slash.
        val file = File(getCacheFolder(context), TTS_SYNTHESIS_CACHE_PATH)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun readFile(file: File): ArrayList<Byte> {
        val arrayList = ArrayList<Byte>()
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            // The file is read in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and
            // 452 bytes, then -1 ends the loop.
            val bytes = ByteArray(1024)
            var len = 0
            while (inputStream.read(bytes).also { len = it } != -1) {
                // only the bytes actually read in this pass
                arrayList.addAll(bytes.asList().subList(0, len))
            }
        } catch (e: Exception) {
            // Any exception stops the reading, and the bytes collected so far are still returned,
            // so the caller cannot tell a partial read from a complete one.
            e.printStackTrace()
        } finally {
            try {
                // The stream is null here only if opening it failed.
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return arrayList
    }

    private fun sdCardExists(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }
}
