/*
 * Holds process-wide environment values for the speech SDK and builds session identifiers from
 * them. initEnvironmentInfo copies the app id and uuid from an ITTSEnvironment and reads the host
 * app's version name; until it runs, appId stays -1 and uuid is empty, so createSessionId uses the
 * shorter form without a uuid.
 */
package com.meituan.ai.speech.tts.base.environment

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.meituan.ai.speech.tts.base.BuildConfig
import com.meituan.ai.speech.tts.base.config.ITTSEnvironment
import com.meituan.android.time.SntpClock
import kotlin.random.Random

object EnvironmentInfo {
    var appId = -1
    var versionName: String? = null
    var uuid = ""
    var sdkVersionCode: Int =BuildConfig.SDK_VERSION_CODE
    var sdkVersionName: String = "0.0.3"
    /** 端内引擎版本号  */
    var embedEngineVersion: String = ""

    val catMapId: String
        get() = "mapping_$sdkVersionName"


    private fun generateRandomNumber(): Int {
        return Random.nextInt(0, 100000)
    }

    /**
     * Example: agent 1, uuid "u7", clock 1700000000000 ms and random 42 give
     * fusetts_android_session_only_synthesis_u7_1700000000000_42; any agent other than 0 or 1 maps
     * to "other".
     */
    fun createSessionId(agent: Int): String {
        val agentInfo: String = when (agent) {
            0 -> "synthesis_play"
            1 -> "only_synthesis"
            else -> "other"
        }
        val randomNumber = generateRandomNumber()
        return if (TextUtils.isEmpty(uuid)) {
            "fusetts_android_session_" + agentInfo + "_" + SntpClock.currentTimeMillis() + "_" + randomNumber
        } else {
            "fusetts_android_session_" + agentInfo + "_" + uuid + "_" + SntpClock.currentTimeMillis() + "_" + randomNumber
        }
    }

    fun initEnvironmentInfo(context: Context, ttsEnvironment: ITTSEnvironment) {
        this.appId = ttsEnvironment.getAppId()
        this.uuid = ttsEnvironment.getUUID()
        this.versionName = getVersionName(context)
    }

    /**
     * Returns an empty string when the package lookup throws or versionName is null, so
     * versionName is non-null once initialization has run.
     */
    private fun getVersionName(context: Context): String {
        try {
            val packageManager: PackageManager = context.packageManager
            return packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (t: Exception) {
            t.printStackTrace()
        }
        return ""
    }
}
