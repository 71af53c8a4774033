/*
 * MSI request body for TTS init, adding language lists and an offline voice choice to
 * TTSInitParam.
 */
package com.meituan.msi.speech.base;

import com.meituan.ai.fusetts.msi.api.TTSInitParam;
import com.meituan.msi.annotations.MsiSupport;
import java.util.List;

@MsiSupport
public class TtsInitParam extends TTSInitParam {
    public String defaultLanguage = "";
    public List<String> languages;
    public List<String> offlineVoiceNameList;
    public String defaultOfflineVoiceName = "xiaoyu";
    public boolean shouldUseDyLoader;
}
