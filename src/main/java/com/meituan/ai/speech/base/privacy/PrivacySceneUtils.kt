package com.meituan.ai.speech.base.privacy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

/**
 * 隐私场景下的录音权限检查
 */
object PrivacySceneUtils {

    /**
     * @return 1 granted; 0 no context or no scene token; -1 RECORD_AUDIO not granted
     */
    fun checkRecordPermission(context: Context?, privacySceneToken: String?): Int {
        if (context == null || TextUtils.isEmpty(privacySceneToken)) {
            return 0
        }
        return if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) 1 else -1
    }
}
