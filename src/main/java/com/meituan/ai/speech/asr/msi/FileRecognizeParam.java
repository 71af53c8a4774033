/*
 * Parameters of a file recognition call: the key pair for signing, the audio file path and
 * optional recognition settings.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

/**
 * 文件识别参数
 */
@Keep
@MsiSupport
public class FileRecognizeParam {
    public String appKey;

    public String secretKey;

    /**
     * 16 位 PCM 或 WAV 文件的路径
     */
    public String filePath;

    public FileAsrConfig asrParams;
}
