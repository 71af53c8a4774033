package com.meituan.ai.speech.base.log

import android.util.Log

/**
 * The speech SDK's event reports (click events and method calls of a page id). They go to the
 * log, where the reporting channel of the host picks them up.
 */
object LingxiBaseReport {
    private const val TAG = "SpeechLingxi"

    /**
     * A click event of page cid with action bid and its values.
     */
    fun mcEventReport(cid: String, bid: String, valueMap: Map<String, Any>) {
        Log.i(TAG, "mc cid=$cid bid=$bid values=$valueMap")
    }

    /**
     * An SDK method call, reported with the SDK version, the caller's key and language.
     */
    fun callMethod(cid: String, sdkVersion: String, appKey: String?, language: String?, method: String?) {
        Log.i(TAG, "call cid=$cid version=$sdkVersion appKey=$appKey language=$language method=$method")
    }
}
