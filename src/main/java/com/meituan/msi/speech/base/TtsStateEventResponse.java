/*
 * MSI-marked form of TTSStateEventResponse that adds no fields of its own.
 */
package com.meituan.msi.speech.base;

import com.meituan.ai.fusetts.msi.api.TTSStateEventResponse;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TtsStateEventResponse extends TTSStateEventResponse {
}
