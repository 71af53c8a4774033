package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class TtsStartParam {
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
    public int apiType;
}
