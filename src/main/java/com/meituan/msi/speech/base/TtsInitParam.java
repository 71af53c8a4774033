package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;
import java.util.List;

@MsiSupport
public class TtsInitParam {
    @MsiParamChecker(required = true)
    public int appId;
    public String defaultLanguage = "";
    public List<String> languages;
    public List<String> offlineVoiceNameList;
    public String defaultOfflineVoiceName = "xiaoyu";
    @MsiParamChecker(min = 50, max = 500)
    public int cacheByteLimit = 100;
    public boolean shouldUseDyLoader;
}
