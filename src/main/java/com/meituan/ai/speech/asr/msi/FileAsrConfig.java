/*
 * Recognition options that mirror part of ASRStartRecognizeParam with the same starting values:
 * channel 1, rate 16000, and -1 for recognitionScene and textNormalization.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

/**
 * 文件识别时CONF配置对象
 */
@Keep
@MsiSupport
public class FileAsrConfig {
    @Deprecated
    public int scene;

    @Deprecated
    public int needPunctuation = 0;

    public int channel = 1;//1单通道;2双通道
    public int rate = 16000;
    public int recognitionScene = -1;
    public int textNormalization = -1;

    public int asrModel;
    public int asrSubModelId;

}
