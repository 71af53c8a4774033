/*
 * Marker interface that adds no members to IDataSynthesisListener and is visible only inside this
 * module.
 */
package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.IDataSynthesisListener

internal interface SynthesisEventListener: IDataSynthesisListener
