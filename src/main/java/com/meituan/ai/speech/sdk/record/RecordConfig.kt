/*
 * Microphone settings that AudioRecordHelper reads when it checks permission and opens the
 * AudioRecord.
 */
package com.meituan.ai.speech.sdk.record

import android.media.MediaRecorder
import androidx.annotation.Keep

/**
 * 录音配置：单声道 16 位 PCM
 */
@Keep
class RecordConfig {
    var sampleRate: Int = 16000
    var audioSource: Int = MediaRecorder.AudioSource.MIC
    /** 隐私场景 token，录音前用它检查权限 */
    var privacySceneToken: String = ""
}
