/*
 * Top-level device and app helpers, compiled into class AppUtilsKt for Java callers; each returns
 * an empty string or false, not an exception, when the context or a system service is missing.
 */
@file:JvmName("AppUtilsKt")

package com.meituan.ai.speech.base.utils

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings

/**
 * 设备标识：ANDROID_ID，取不到时为空串
 */
fun getUuid(context: Context?): String {
    if (context == null) {
        return ""
    }
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}

/**
 * 应用是否有进程在前台
 */
fun isAppForeground(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
    val processes = am.runningAppProcesses ?: return false
    for (process in processes) {
        // Only the process named exactly like the package decides the answer; secondary processes
        // are skipped, and no match gives false.
        if (process.processName == context.packageName) {
            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
    return false
}
