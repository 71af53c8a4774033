/*
 * Request for asrStartRecognize; the handler rechecks appKey and privacySceneToken as non-empty,
 * does not read secretKey, and treats a null asrParams as all defaults of ASRStartRecognizeParam.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@Keep
@MsiSupport
public class ASRStartParam {
    @MsiParamChecker(required = true)
    public String appKey;

    @MsiParamChecker(required = true)
    public String privacySceneToken;
    @MsiParamChecker(required = true)
    public String secretKey;

    public ASRStartRecognizeParam asrParams;

}
