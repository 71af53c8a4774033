/*
 * Turns the caller's TTSSynthesisConfig, plus one session id and text, into a fresh per-request
 * TTSActualSynConfig. Fields are copied first, then the mode flags choose online or offline. In
 * the online-first case the current network decides, and a network miss switches the request to
 * offline, picks an embedded voice through VoiceConvertHelper and forces PCM output. Any request
 * that ends up offline also gets its actual sample rate from VoiceConvertHelper, and the start
 * time is stamped last, once the config is complete.
 */
package com.meituan.ai.speech.fusetts.helper

import android.os.SystemClock
import android.text.TextUtils
import com.meituan.ai.speech.tts.base.config.TTSActualSynConfig
import com.meituan.ai.speech.tts.base.config.TTSSynthesisConfig
import com.meituan.ai.speech.tts.base.environment.TTSContext
import com.meituan.ai.speech.tts.base.event.CommonCallback
import com.meituan.ai.speech.tts.base.event.TTSErrorCode
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.meituan.ai.speech.tts.base.utils.NetworkUtils
import com.sankuai.common.utils.NetUtils

object SynthesisModeHelper {

    private const val TAG = "SynthesisModeHelper"

    /**
     * A new object is created on every call, so the stop and finish flags start cleared for each
     * session; VoiceConvertHelper's singleton state is the only thing shared between calls.
     */
    fun createTTSActualSynConfig(sessionId : String, synthesisText : String, ttsSynthesisConfig: TTSSynthesisConfig): TTSActualSynConfig {
        val ttsActualSynConfig = TTSActualSynConfig()
        //----- 基础配置项 ------
        //stop标志、完成标志，状态置初始值
        ttsActualSynConfig.setStop(false)
        ttsActualSynConfig.setFinish(false)

        ttsActualSynConfig.setSessionId(sessionId)//requestId
        ttsActualSynConfig.setAppKey(ttsSynthesisConfig.getAppKey())
        ttsActualSynConfig.setSecretKey(ttsSynthesisConfig.getSecretKey())
        ttsActualSynConfig.setTtsTaskMode(ttsSynthesisConfig.getTaskType())
        ttsActualSynConfig.setTtsSynthesisMode(ttsSynthesisConfig.getSynthMode())
        ttsActualSynConfig.setSaveSynthesisCache(ttsSynthesisConfig.getEnableAudioCache())
        ttsActualSynConfig.setSpeed(ttsSynthesisConfig.getSpeed())
        ttsActualSynConfig.setVoiceName(ttsSynthesisConfig.getVoiceName())
        ttsActualSynConfig.setLanguage(ttsSynthesisConfig.getLanguage())
        ttsActualSynConfig.setVolume(ttsSynthesisConfig.getVolume())
        ttsActualSynConfig.setFuseNetMode(ttsSynthesisConfig.getNetworkConnectionOptionForSwitchInPreOnlineMode())
        ttsActualSynConfig.setPcmMinPlayCacheTime(ttsSynthesisConfig.getMinBufferIntervalForPlayer())

        //---------- 切换相关的参数
        ttsActualSynConfig.setCustomVoiceNameConvertList(ttsSynthesisConfig.getPriorityVoiceNameMapForSwitchInPreOnlineMode())//装载预合成情况下，在线合成失败，能够切换离线合成，并根据 预期切换设计 综合判断最终切换的发音人
        ttsActualSynConfig.setLastVoiceNameConvertList(ttsSynthesisConfig.getFallbackVoiceNameMapForSwitchInPreOnlineMode()) // 切换相关的映射关系
        ttsActualSynConfig.setCustomSampleRateConvertList(ttsSynthesisConfig.getSampleRateMapForSwitchInPreOnlineMode())

        //------ 实际合成使用的值 ---------
        ttsActualSynConfig.setActualVoiceName(ttsSynthesisConfig.getVoiceName())
        ttsActualSynConfig.setActualLanguage(ttsSynthesisConfig.getLanguage())
        ttsActualSynConfig.setActualAudioFormat(ttsSynthesisConfig.getOutputAudioFormat())
        ttsActualSynConfig.setActualSampleRate(ttsSynthesisConfig.getSampleRate())

        // The requested rate is stored separately because the actual rate may be replaced for
        // offline synthesis further down.
        ttsActualSynConfig.setSampleRate(ttsSynthesisConfig.getSampleRate())

        ttsActualSynConfig.setHttpTimeOut(ttsSynthesisConfig.getTimeoutIntervalForTTSRequest())
        ttsActualSynConfig.setSynthAPIType(ttsSynthesisConfig.getSynthAPIType())
        //扩展服务
        ttsActualSynConfig.setProxyService(ttsSynthesisConfig.getProxyService())

        //扩展服务会涉及到的扩展参数
        ttsActualSynConfig.setExtendParams(ttsSynthesisConfig.getExtendParams())

        //合成使用的feature
        ttsActualSynConfig.setFeature(ttsSynthesisConfig.getFeature())

        /// 混音能力相关的配置
        //音频混音源
        ttsActualSynConfig.setAudioSource(ttsSynthesisConfig.getAudioSource())

        //自定义音频混音模块客户端callback
        if(ttsSynthesisConfig.getAudioTrackCallback() != null){
            ttsActualSynConfig.setAudioTrackCallback(ttsSynthesisConfig.getAudioTrackCallback())

            LocalLogger.d(TAG, "audioTrackCallback不为空", ttsActualSynConfig.getSessionId())
        }

        //音频指定播放设备
        if(ttsSynthesisConfig.getAudioPreferredDevice() != null){
            ttsActualSynConfig.setAudioPreferredDevice(ttsSynthesisConfig.getAudioPreferredDevice())

            LocalLogger.d(TAG, "audioPreferredDevice不为空", ttsActualSynConfig.getSessionId())
        }

        ttsActualSynConfig.setRequestTimeOut(ttsSynthesisConfig.getRequestTimeOutValue())

        ttsActualSynConfig.setSynthesisText(synthesisText)


        // The mode checks run in this order, so online-only wins over offline-only, which wins
        // over offline-first; only when none of them match does the network decide.
        if(ttsSynthesisConfig.isOnlineSynthesis()){
            LocalLogger.d(TAG, "createTTSActualSynConfig 仅在线", ttsActualSynConfig.getSessionId())
            //使用在线合成引擎
            ttsActualSynConfig.setOnlineSynMode(true)
        } else if(ttsSynthesisConfig.isOfflineSynthesis()){
            LocalLogger.d(TAG, "createTTSActualSynConfig 仅离线", ttsActualSynConfig.getSessionId())
            // 仅用离线合成引擎
            ttsActualSynConfig.setOnlineSynMode(false)
        } else if(ttsSynthesisConfig.isOfflineFirst()) {
            LocalLogger.d(TAG, "createTTSActualSynConfig 离线优先", ttsActualSynConfig.getSessionId())
            // 使用离线合成引擎
            ttsActualSynConfig.setOnlineSynMode(false)
        } else {
            // 检查网络是否可用及当前网络类型
            var networkAvailable = NetUtils.isNetworkConnected(TTSContext.getContext())
            // networkType is null when there is no context, which makes every comparison below
            // false.
            var networkType = TTSContext.getContext()?.let { NetworkUtils.getNetType(it) }
            // Option 0 accepts network types 100, 1, 5 or 6, and option 1 accepts only 100 or 1;
            // any other option keeps NetUtils' plain connectivity result. For example, option 1
            // with type 5 counts as unavailable even while connected, so the request goes offline.
            when(ttsSynthesisConfig.getNetworkConnectionOptionForSwitchInPreOnlineMode()){

                //任意网络
                0 ->{
                    networkAvailable = (networkType == 100 || networkType == 1 || networkType == 5 || networkType == 6)
                }

                //仅WiFi网络
                1 ->{
                    networkAvailable = (networkType == 100 || networkType == 1)
                }

            }
            if (!networkAvailable) {//如果网络不可用，直接走离线合成逻辑
                LocalLogger.d(TAG, "createTTSActualSynConfig 在线优先-离线合成", ttsActualSynConfig.getSessionId())
                ttsActualSynConfig.setOnlineSynMode(false)
                // The switch flag and its error code record that this offline run replaced an
                // online-first attempt because of the network check.
                ttsActualSynConfig.setOnlineOfflineSwitch(true)
                ttsActualSynConfig.setOnlineOfflineSwitchErrorCode(TTSErrorCode.TTS_ONLINE_OFFLINE_SWITCH_NET_ERROR)
                //执行切换
                ttsActualSynConfig.setActualVoiceName(VoiceConvertHelper.getEmbedVoiceNameForNet(ttsActualSynConfig.getVoiceName(), ttsActualSynConfig.getCustomVoiceNameConvertList(), ttsActualSynConfig.getLastVoiceNameConvertList()))

                // The resolved embedded voice differs from the requested one only when a map,
                // prefix or fixed-list substitution succeeded, and only then is the mapping
                // logged.
                if (ttsActualSynConfig.getActualVoiceName() != ttsActualSynConfig.getVoiceName()) {
                    LocalLogger.i(TAG, "createTTSActualSynConfig " + ttsActualSynConfig.getVoiceName() + " --> " + ttsActualSynConfig.getActualVoiceName(), ttsActualSynConfig.getSessionId())
                }
                //没找到降级的voicename，则用原来的去合成
                if (TextUtils.isEmpty(ttsActualSynConfig.getActualVoiceName())) {//都没有找到，则用这个---没有发音人
                    ttsActualSynConfig.setActualVoiceName(ttsSynthesisConfig.getVoiceName())
                }
                // Offline output is forced to PCM here, whatever output format was requested.
                ttsActualSynConfig.setActualAudioFormat("pcm")//暂时只支持PCM格式

                if (networkAvailable) {
                    CommonCallback.onTaskRestart(ttsActualSynConfig)
                }
            } else {//在线合成
                LocalLogger.d(TAG, "createTTSActualSynConfig 在线优先-在线合成", ttsActualSynConfig.getSessionId())
                ttsActualSynConfig.setOnlineSynMode(true)
            }
        }

        //离线合成，需要将采样率转化成对应的离线采样率
        if(!ttsActualSynConfig.getOnlineSynMode()){
            ttsActualSynConfig.setActualSampleRate(VoiceConvertHelper.getEmbedSampleRateForNetByVoiceName(ttsActualSynConfig.getVoiceName(), ttsActualSynConfig.getCustomSampleRateConvertList()))
        }

        // elapsedRealtime is monotonic since boot, so durations measured from this stamp are
        // unaffected by wall-clock changes.
        ttsActualSynConfig.setSynthesisStartTime(SystemClock.elapsedRealtime());//记录合成请求的开始时间

        LocalLogger.w(TAG, ttsActualSynConfig.toString())

        return ttsActualSynConfig
    }


}
