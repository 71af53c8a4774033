/*
 * Process-wide singleton that holds the SDK version, the host identity and the debug state. `init`
 * copies the app id, UUID and debug flag from an `ITTSEnvironment`, reads the app version from the
 * `Context`, and passes the debug flag to the logger. Session ids built before `init` runs leave
 * out the UUID segment.
 */
package com.meituan.ai.speech.fusetts.config

import android.content.Context
import android.text.TextUtils
import com.meituan.ai.speech.fusetts.BuildConfig
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger
import com.meituan.android.time.SntpClock
import kotlin.random.Random

object TTSSdkState {
    var sdkVersionCode:Int = BuildConfig.SDK_VERSION_CODE // SDK版本号

    var sdkVersionName:String = "1.2.2.11-wow" //SDK版本名字

    /**
     * Only `init` can change this from outside; an empty value changes the session id format.
     */
    var uuid = "" //端上埋点采集端标识
        private set

    var appId:Int = -1//端上埋点采集端appID
    var appVersionName:String? = null//端上埋点采集宿主app 版本name
    var extraTag:String = ""

    /**
     * 用于上报app 定制的 versionCode需求
     * */
    const val FIXED_VERSION_CODE:Int = 399
    /**
     * 调试开关，同时传给日志模块
     */
    var debugEnabled:Boolean = false

    val isDebug get() = debugEnabled

    val isDebugEnabled get() = debugEnabled

    /**
     * The suffix lies between 0 and 99999, because the upper bound of 100000 is excluded.
     */
    fun nextRandomSuffix():Int {
        return Random.nextInt(0, 100000)
    }

    fun init(context: Context, ttsEnvironment: ITTSEnvironment) {
        appId = ttsEnvironment.getAppId()
        uuid = ttsEnvironment.getUUID()
        debugEnabled = ttsEnvironment.isDebug()
        appVersionName = fetchAppVersionName(context)
        // The logger gets the same flag, so logging follows the environment's debug setting.
        TtsFuseLogger.setEnabled(debugEnabled)
    }

    /**
     * 获取app 的versionName
     */
    fun fetchAppVersionName(ctx: Context): String? {
        val versionName: String = try {
            // A null versionName and any exception both become "", so the shown paths return an
            // empty string, never null.
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        return versionName
    }

    /**
     * SessionId生成，使用一个枚举值字段区分
     */
    fun buildSessionId(querySource:Int):String{
        // Source 0 maps to "synthesis_play", 1 to "only_synthesis", and any other value to
        // "other".
        val synthQuerySource = when (querySource) {
            0 -> "synthesis_play"
            1 -> "only_synthesis"
            else -> "other"
        }
        val suffix: Int = nextRandomSuffix()
        // Example: with an empty uuid and source 1 this gives
        // fusetts_android_session_only_synthesis_<SNTP millis>_<suffix>; a set uuid is placed
        // between the source and the time.
        return if (TextUtils.isEmpty(uuid)) "fusetts_android_session_" + synthQuerySource + "_" + SntpClock.currentTimeMillis() + "_" + suffix else "fusetts_android_session_" + synthQuerySource + "_" + uuid + "_" + SntpClock.currentTimeMillis() + "_" + suffix
    }


}
