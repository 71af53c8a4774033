/*
 * Result shape declared for asrRecognizeFile and asrStartRecognize: recognized text, session id,
 * extra data and audio as a list of 16-bit samples.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

/**
 * 识别结果
 */
@Keep
@MsiSupport
public class ASRRecognizeResult {
    public String text;
    public List<Short> audioPCMData;
    public String sessionId;

    public String extendData;
}
