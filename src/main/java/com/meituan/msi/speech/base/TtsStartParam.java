/*
 * MSI-marked form of TTSStartParam that adds no fields of its own.
 */
package com.meituan.msi.speech.base;

import com.meituan.ai.fusetts.msi.api.TTSStartParam;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TtsStartParam extends TTSStartParam {
}
