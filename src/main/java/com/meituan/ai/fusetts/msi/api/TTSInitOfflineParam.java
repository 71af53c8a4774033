/*
 * Request for ttsInitOfflineEngine; its three fields are passed unchanged to
 * TTSManager.initOfflineEngine, and useDynloader starts as false.
 */
package com.meituan.ai.fusetts.msi.api;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class TTSInitOfflineParam {
    public List<String> voiceNameList;
    public List<String> languageList;
    public boolean useDynloader = false;
}
