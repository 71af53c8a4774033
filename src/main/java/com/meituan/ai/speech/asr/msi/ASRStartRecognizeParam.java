/*
 * Recognition options for asrStartRecognize, copied by the handler into an AsrConfig or onto the
 * recording task. nbestCount must be 1 to 10 or the call fails, and recordSoundMaxSize becomes the
 * maximum record time, 60000 by default. The handler does not read channel, rate or filePath.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

@Keep
@MsiSupport
public class ASRStartRecognizeParam {

    @Deprecated
    public int scene;

    @Deprecated
    public int needPunctuation = 0;

    public boolean ignoreTempResult;
    //识别返回多候选结果个数
    public int nbestCount = 1;
    //是否缓存音频数据
    public boolean isNeedCacheAudio;
    public boolean supportVAD;//是否启用vad
    public boolean supportCodec;
    public boolean shouldAutoStopAfterOvertime;//识别超时是否自动结束
    public boolean backgroundAutoStop;//是否背景自动结束
    public int recordSoundMaxSize = 60 * 1000;//识别超时时间
    public String extendData;

    public int channel = 1;//1单通道;2双通道
    public int rate = 16000;
    public int recognitionScene = -1;
    public int textNormalization = -1;
    public int asrModel;
    public int asrSubModelId;

    public String filePath;//文件识别地址
    public boolean needDBCallback;//是否回调声音分贝
}
