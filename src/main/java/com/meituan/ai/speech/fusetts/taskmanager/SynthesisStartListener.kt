/*
 * Extends IDataSynthesisListener with one extra hook that receives a task's ActualSynthesisConfig
 * when that task starts.
 */
package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.ActualSynthesisConfig
import com.meituan.ai.speech.fusetts.synthesis.IDataSynthesisListener

internal interface SynthesisStartListener: IDataSynthesisListener {
    fun onTaskStart(task: ActualSynthesisConfig)
}
