package com.meituan.ai.speech.base.log

import android.content.Context
import android.util.Log

/**
 * The speech SDK's monitoring indicators (custom values and network requests). They go to the
 * log, where the host's monitoring picks them up.
 */
object CatMonitor {
    private const val TAG = "SpeechCat"

    @Volatile
    private var catCid: Int = 0

    @Volatile
    private var uuid: String? = null

    fun init(context: Context?, catCid: Int, uuid: String?) {
        this.catCid = catCid
        this.uuid = uuid
    }

    /**
     * Custom indicators as (name, values) pairs, with tags.
     */
    fun uploadCustomIndicator(context: Context?, indicators: List<*>, tags: List<Pair<String, String>>) {
        Log.i(TAG, "custom cid=$catCid uuid=$uuid indicators=$indicators tags=$tags")
    }

    /**
     * Custom indicators as a name to values map, with tags.
     */
    fun uploadCustomIndicator(context: Context?, indicators: Map<String?, List<Float>>, tags: List<Pair<String, String>>) {
        Log.i(TAG, "custom cid=$catCid uuid=$uuid indicators=$indicators tags=$tags")
    }

    /**
     * One network request: its result code, command, sizes, cost in ms, url and headers.
     */
    fun uploadNetIndicator(code: Int, command: String, sendBytes: Int, receiveBytes: Int, costMs: Int, url: String?,
                           requestHeaders: Map<String, String>?, responseHeaders: Map<String, String>?,
                           errorCode: Int, networkStatus: String?) {
        Log.i(TAG, "net cid=$catCid code=$code command=$command send=$sendBytes receive=$receiveBytes cost=$costMs url=$url")
    }
}
