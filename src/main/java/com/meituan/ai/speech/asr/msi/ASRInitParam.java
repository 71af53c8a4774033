/*
 * Request for asrInit: appKey and secretKey are required and rechecked as non-empty by the
 * handler, while uuid and catAppId go to the SpeechRecognizer builder and uuid also to register.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

/**
 * 初始化参数
 */
@Keep
@MsiSupport
public class ASRInitParam {
    @MsiParamChecker(required = true)
    public String appKey;
    @MsiParamChecker(required = true)
    public String secretKey;
    public String uuid;

    public int catAppId;
}
