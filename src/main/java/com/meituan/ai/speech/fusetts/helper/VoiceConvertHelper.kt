/*
 * Resolves which embedded offline voice and sample rate to use when a request runs offline. State
 * lives in a process-wide singleton: the init block fills a prefix-to-rate table and loads at most
 * one IOfflineTTS provider, which every voice existence check depends on. getEmbedVoiceNameForNet
 * tries, in order, the caller's priority map, a prefix substitution built by getVoiceNameByString,
 * the caller's fallback map and a fixed list of common voices. It returns the first installed
 * voice found, or an empty string. getEmbedSampleRateForNetByVoiceName tries the caller's rate
 * map, then the built-in prefix table, then 24000.
 */
package com.meituan.ai.speech.fusetts.helper

import android.text.TextUtils
import com.meituan.ai.speech.tts.base.interfaces.IOfflineTTS
import com.meituan.ai.speech.tts.base.log.LocalLogger
import com.sankuai.meituan.serviceloader.ServiceLoader

object VoiceConvertHelper{

    private const val TAG = "VoiceConvertHelper"

    /**
     * Built-in rates are keyed by the prefix that getVoiceNameByString extracts; prefixes absent
     * here, such as duo, fall through to the 24000 default.
     */
    private var sampleRateConvertList: MutableMap<String, Int?> = HashMap()

    /**
     * This stays null unless exactly one provider loads. While it is null, every localVoiceExist
     * check yields null rather than true, so no installed voice is ever found.
     */
    private var mOfflineTTSManager: IOfflineTTS? = null

    init {
        sampleRateConvertList["xiao"] = 16000
        sampleRateConvertList["an"] = 16000
        sampleRateConvertList["wen"] = 24000
        sampleRateConvertList["lr"] = 16000

        val offlineProvider: List<IOfflineTTS>? = ServiceLoader.loadInstances(
            IOfflineTTS::class.java,
            "fuse_tts_offline"
        )
        if (offlineProvider != null) {
            // Zero or several providers leave the manager unset; none of them is picked.
            if (offlineProvider.size == 1) {
                mOfflineTTSManager = offlineProvider[0]
                LocalLogger.i(TAG, "offlineProvider ==== size:" + offlineProvider.size)
            } else {
                LocalLogger.i(TAG, "offlineProvider size:" + offlineProvider.size)
            }
        } else {
            LocalLogger.i(TAG, "offlineProvider is null")
        }
    }

    /**
     * Returns the first name in voiceName's list that the provider reports as installed, so list
     * order is the priority. It returns an empty string when the map, the key, the list or any
     * installed match is missing.
     */
    private fun findCorrectVoiceName(voiceName: String, map: Map<String, List<String?>?>?): String {
        //3 从分流命中策略中的映射获取降级的voiceName
        if (null != map && map.containsKey(voiceName)) {
            val tempVoiceNames = map[voiceName]
            tempVoiceNames?.let {
                for (tempVoiceName in it) {
                    if (mOfflineTTSManager?.localVoiceExist(tempVoiceName) == true) {
                        //寻找匹配的voiceName方法
                        return tempVoiceName ?: ""
                    }
                }
            }

        }
        return ""
    }

    /*
    * 根据distTTS key split拼接的方式拆分性别等
    * */
    private fun getVoiceNameByString(voiceName: String?): VoiceNameBean? {
        // Splits a name into an optional sex marker, a prefix and a remainder, removing every
        // occurrence of each matched part; a null or empty name returns null. Only the first hit
        // in each array counts, so array order decides which part is taken. For example, meixiaoyu
        // gives sex mei, then xiaoyu matches xiao, leaving lastName yu.
        if (TextUtils.isEmpty(voiceName)) {
            return null
        }
        var lastName = voiceName
        val voiceNameBean = VoiceNameBean()
        val sexList = arrayOf("tuan", "mei")
        for (s in sexList) {
            if (voiceName?.contains(s) == true) {
                voiceNameBean.sex = s
                lastName = voiceNameBean.sex?.let { voiceName.replace(it, "") }//去掉性别
                LocalLogger.d(
                    TAG,
                    "getVoiceNameByString by [tuan,mei] $lastName $s"
                )
                break
            }
        }
        val firstNames = arrayOf("duo", "rui", "mi", "fan", "xiao", "an", "wen", "lr")
        for (s in firstNames) {

            if (lastName?.contains(s) == true) { //原本包含了s，需要替换掉s
                voiceNameBean.firstName = s
                lastName = lastName.replace(s, "") //去掉
                LocalLogger.d(
                    TAG,
                    "getVoiceNameByString by [duo rui mi fan xiao an wen lr] $lastName $s"
                )
                break
            }
        }
        // When neither array matched, lastName is the whole input, so the remainder can equal the
        // original name.
        voiceNameBean.lastName = lastName

        LocalLogger.d(TAG, "getVoiceNameByString $voiceName $voiceNameBean")
        return voiceNameBean
    }

    /*离线合成-获取采样率*/
    fun getEmbedSampleRateForNetByVoiceName(
        voiceName: String?,
        customSampleRateConvertList: Map<String, Int>?
    ): Int {
        // The custom map is tried first, then the built-in table by prefix, and a result of 0
        // counts as not found at each stage. With no custom entry, xiaoyu yields prefix xiao and
        // 16000, while meiduoyu yields duo, which the table lacks, so it gets 24000.
        LocalLogger.d(
            TAG,
            "getEmbedVoiceNameForNet voiceName=$voiceName customSampleRateConvertList=$customSampleRateConvertList"
        )

        var desSampleRate = 0 //降级得到的采样率
        if (null != customSampleRateConvertList) {
            if (voiceName != null && customSampleRateConvertList.containsKey(voiceName)) {

                try {
                    // If the map holds a null value despite its type, !! throws, the catch
                    // swallows the exception and the rate stays 0 for the next stage.
                    desSampleRate = customSampleRateConvertList[voiceName]!!
                    LocalLogger.d(
                        TAG,
                        "getEmbedVoiceNameForNet find by customSampleRateConvertList $desSampleRate"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                LocalLogger.d(
                    TAG,
                    "getEmbedVoiceNameForNet not find by customSampleRateConvertList"
                )
            }
        }
        //按照voiceName前缀来查找映射关系
        if (desSampleRate == 0) {
            val tempVoiceNameBean = getVoiceNameByString(voiceName)
            if (null != tempVoiceNameBean) {
                val firstPriorityName = tempVoiceNameBean.firstName ?: ""

                if (sampleRateConvertList.containsKey(firstPriorityName)) {
                    try {
                        desSampleRate = sampleRateConvertList[firstPriorityName]!!
                        LocalLogger.d(
                            TAG,
                            "getEmbedVoiceNameForNet find by sampleRateConvertList $desSampleRate"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    LocalLogger.d(
                        TAG,
                        "getEmbedVoiceNameForNet not find by sampleRateConvertList"
                    )
                }
            }
        }
        if (desSampleRate == 0) {
            LocalLogger.d(
                TAG,
                "getEmbedVoiceNameForNet descSampleRate==0 set 24000"
            )
            //如果最终都没有找到映射 给一个默认值
            desSampleRate = 24000
        }

        return desSampleRate
    }

    /**
     * Each stage runs only while the result is still empty, and every candidate must pass
     * localVoiceExist, so without a provider the result is always empty.
     */
    fun getEmbedVoiceNameForNet(
        voiceName: String,
        customVoiceNameConvertList: Map<String, List<String?>?>?,
        lastVoiceNameConvertList: Map<String, List<String?>?>?
    ): String {

        LocalLogger.d(
            TAG,
            "getEmbedVoiceNameForNet voiceName=" + voiceName + " customVoiceNameConvertList=" + customVoiceNameConvertList + " lastVoiceNameConvertList=" + lastVoiceNameConvertList
        )

        var desVoiceName: String? = "" //降级得到的发音人

        //3 从分流命中策略中的映射获取降级的voiceName
        desVoiceName = findCorrectVoiceName(voiceName, customVoiceNameConvertList)

        LocalLogger.d(
            TAG,
            "getEmbedVoiceNameForNet find by customVoiceNameConvertList $desVoiceName"
        )

        //4、拆分 voicename，尝试用离线存在的前缀拼接发音人
        if (TextUtils.isEmpty(desVoiceName)) {
            val tempVoiceNameBean = getVoiceNameByString(voiceName)
            if (null != tempVoiceNameBean) {
                LocalLogger.d(
                    TAG,
                    "getEmbedVoiceNameForNet $tempVoiceNameBean"
                )
                // Prefix substitution keeps the remainder and tries each embedded prefix in this
                // order; for meiduoyu, the remainder yu is tried as wenyu, anyu, xiaoyu, then
                // lryu.
                val prefixList = arrayOf("wen", "an", "xiao", "lr")
                for (temp in prefixList) {
                    if (mOfflineTTSManager?.localVoiceExist("$temp${tempVoiceNameBean.lastName}") == true) {
                        desVoiceName = temp + tempVoiceNameBean.lastName
                        LocalLogger.d(
                            TAG,
                            "getEmbedVoiceNameForNet find voiceName $temp $tempVoiceNameBean"
                        )
                        break
                    } else {
                        LocalLogger.d(
                            TAG,
                            "getEmbedVoiceNameForNet VoiceName not exit $temp $tempVoiceNameBean"
                        )
                    }
                }
            }
        }

        //5 没有找到合适的，尝试找lastPriorities 最后优先来的发音人
        if (TextUtils.isEmpty(desVoiceName)) {
            desVoiceName = findCorrectVoiceName(voiceName, lastVoiceNameConvertList)

            LocalLogger.d(
                TAG,
                "getEmbedVoiceNameForNet find by lastVoiceNameConvertList $desVoiceName"
            )

        }

        //6 还是谁都没有找到，尝试从固定的发音人里面找一个存在的发音人
        if (TextUtils.isEmpty(desVoiceName)) {
            // This last resort ignores the requested name entirely and takes the first of these
            // voices that is installed.
            val commonList = arrayOf("wenyu", "anyu", "xiaoyu")
            for (s in commonList) {

                if (mOfflineTTSManager?.localVoiceExist(s) == true) {
                    desVoiceName = s
                    LocalLogger.d(
                        TAG,
                        "getEmbedVoiceNameForNet by [wenyu、anyu、xiaoyu] find VoiceName $desVoiceName"
                    )
                    break
                } else {
                    LocalLogger.d(
                        TAG,
                        "getEmbedVoiceNameForNet by [wenyu、anyu、xiaoyu] VoiceName not exit $s"
                    )
                }
            }
            LocalLogger.d(
                TAG,
                "getEmbedVoiceNameForNet find by wenyu、anyu、xiaoyu $desVoiceName"
            )
        }
        // An empty string means nothing installed matched, and SynthesisModeHelper then keeps the
        // requested voice.
        return desVoiceName ?: ""
    }

    /**
     * 解析分流命中后发音人映射的voiceName 对照表
     */
    class VoiceNameBean {
        //性别
        var sex: String? = ""
            set(value) {
                // Each setter maps null to empty, so after an assignment these fields hold a
                // string even though their types are nullable.
                field = value.orEmpty()
            }

        //发音人的前缀
        var firstName: String? = ""
            set(value) {
                field = value.orEmpty()
            }

        //发音人最后一部分 xiaoYU中的YU
        var lastName: String? = ""
            set(value) {
                field = value.orEmpty()
            }

        override fun toString(): String {
            return "sex=$sex firstName=$firstName lastName=$lastName"
        }
    }

}
