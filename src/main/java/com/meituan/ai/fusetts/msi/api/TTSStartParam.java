/*
 * Request for ttsStart, copied field by field into a TTSSynthesisConfig by toSynthesisConfig,
 * except text, which goes to start separately. appKey, secretKey and text are marked required.
 */
package com.meituan.ai.fusetts.msi.api;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TTSStartParam {

    @MsiParamChecker(required = true)
    public String appKey;

    @MsiParamChecker(required = true)
    public String secretKey;

    @MsiParamChecker(min = 0, max = 3)
    public int synthMode = 0;

    public String language = "zh_CN";

    @MsiParamChecker(required = true)
    public String text;

    public String voiceName = "wenyu";

    @MsiParamChecker(min = 0)
    public int speed = 50;

    @MsiParamChecker(min = 0)
    public int volume = 50;

    @MsiParamChecker(min = 8000, max = 48000)
    public int sampleRate = 16000;

    public boolean enableAudioCache = false;

    public boolean enableExtraVolume = false;

    public String feature;

    /**
     * Has no initializer, so it starts at 0 and is sent as "0".
     */
    public int apiType;


}
