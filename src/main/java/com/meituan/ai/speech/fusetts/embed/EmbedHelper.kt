/*
 * Maps a requested voice name onto a voice that DDDResourceManager.isVoiceNameExit reports as
 * present, and picks an audio sample rate for a voice name. Both lookups try a caller-supplied
 * table first. Next they parse the name with splitVoiceName into sex, firstName and lastName and
 * match it against built-in prefixes. Last, they fall back to fixed defaults. The only shared
 * state is the mutable sampleRates map, filled when the object initialises.
 */
package com.meituan.ai.speech.fusetts.embed

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.embed.dddresource.DDDResourceManager
import com.meituan.ai.speech.fusetts.log.TtsFuseLogger

object EmbedHelper {

    /**
     * Returns the first candidate listed under voiceName, in list order, that isVoiceNameExit
     * accepts. A null map, a missing key, a null or empty list, or no present candidate all yield
     * the empty string, which callers treat as not found.
     */
    fun findAvailableVoice(voiceName: String, voiceList: Map<String, List<String>>?): String {
        if (voiceList != null && voiceList.containsKey(voiceName)) {
            val list = voiceList[voiceName]
            if (list != null) {
                for (checkVoiceName in list) {
                    if (DDDResourceManager.isVoiceNameExit(checkVoiceName)) {
                        return checkVoiceName
                    }
                }
            }
        }
        return ""
    }

    /**
     * Keyed by the firstName part from splitVoiceName. It is a public mutable Java field, so other
     * code can change entries and affect every later getSampleRate call.
     */
    @JvmField
    var sampleRates: MutableMap<String, Int> = HashMap()

    init {
        sampleRates["xiao"] = 16000
        sampleRates["an"] = 16000
        sampleRates["wen"] = 24000
        sampleRates["lr"] = 16000
    }

    /**
     * Takes the first non-zero value from three tiers: the caller's table keyed by the full voice
     * name, then sampleRates keyed by the parsed firstName, then 24000. A custom entry of 0
     * therefore falls through to the next tier. Example: "meiwenyu" with no custom table parses to
     * firstName "wen" and gets 24000, while "meixiaoyu" gets 16000.
     */
    fun getSampleRate(
        voiceName: String?,
        customSampleRateConvertList: Map<String, Int>?
    ): Int {
        TtsFuseLogger.debug(
            "EmbedHelper", "getEmbedVoiceNameForNet voiceName=" + voiceName
                    + " customSampleRateConvertList=" + customSampleRateConvertList
        )
        //查找逻辑, 如果customSampleRateConvertList里面有, 直接用结果
        var descSampleRate = 0
        if (customSampleRateConvertList != null) {
            if (voiceName != null && customSampleRateConvertList.containsKey(voiceName)) {
                try {
                    // If the key is present with a null value, !! throws. The catch keeps
                    // descSampleRate at 0, so the built-in table is tried next.
                    descSampleRate = customSampleRateConvertList[voiceName]!!
                    TtsFuseLogger.debug(
                        "EmbedHelper",
                        "getEmbedVoiceNameForNet find by customSampleRateConvertList $descSampleRate"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                TtsFuseLogger.debug(
                    "EmbedHelper",
                    "getEmbedVoiceNameForNet not find by customSampleRateConvertList"
                )
            }
        }


        //第二层查找, 使用内置的采样率表
        if (descSampleRate == 0) {
            //按照xiao an啥啥进行替换
            val voiceNameInfo = splitVoiceName(voiceName)
            if (voiceNameInfo != null) {
                // A name with no known prefix parses to an empty firstName, which is no key of
                // sampleRates, so it ends at the 24000 default.
                val firstName = voiceNameInfo.firstName ?: ""
                if (sampleRates.containsKey(firstName)) {
                    try {
                        descSampleRate = sampleRates[firstName]!!
                        TtsFuseLogger.debug(
                            "EmbedHelper",
                            "getEmbedVoiceNameForNet find by sampleRateConvertList $descSampleRate"
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    TtsFuseLogger.debug(
                        "EmbedHelper",
                        "getEmbedVoiceNameForNet not find by sampleRateConvertList"
                    )
                }
            }
        }

        //走到这里还是没查到, 给个默认的
        if (descSampleRate == 0) {
            TtsFuseLogger.debug("EmbedHelper", "getEmbedVoiceNameForNet descSampleRate==0 set 24000")
            descSampleRate = 24000
        }

        return descSampleRate
    }


    /**
     * Resolves voiceName in four tiers and stops at the first non-empty result: the custom table,
     * built-in prefixes joined with the parsed lastName, the last-resort table, then fixed full
     * names. It can still return the empty string when none of those names is present.
     */
    fun getEmbedVoiceName(
        voiceName: String,
        customVoiceNameConvertList: Map<String, List<String>>?,
        lastVoiceNameConvertList: Map<String, List<String>>?
    ): String {
        TtsFuseLogger.debug(
            "EmbedHelper", "getEmbedVoiceNameForNet voiceName=" + voiceName
                    + " customVoiceNameConvertList=" + customVoiceNameConvertList
                    + " lastVoiceNameConvertList=" + lastVoiceNameConvertList
        )
        //查找逻辑, 如果customVoiceNameConvertList里面有, 直接用结果
        var descVoiceName = findAvailableVoice(voiceName, customVoiceNameConvertList)
        TtsFuseLogger.debug(
            "EmbedHelper",
            "getEmbedVoiceNameForNet find by customVoiceNameConvertList $descVoiceName"
        )
        //第二层查找, 使用内置的客户端VoiceName
        if (TextUtils.isEmpty(descVoiceName)) {
            //按照xiao an啥啥进行替换
            val voiceNameInfo = splitVoiceName(voiceName)
            if (voiceNameInfo != null) {
                TtsFuseLogger.debug("EmbedHelper", "getEmbedVoiceNameForNet $voiceNameInfo")
                // The parsed firstName is ignored and prefixes are always tried in this order. So
                // "meixiaoyu" (lastName "yu") yields "wenyu" if that voice is present, even when
                // "xiaoyu" is too.
                val nameArray = arrayOf("wen", "an", "xiao", "lr")
                for (availableVoiceName in nameArray) {
                    if (DDDResourceManager.isVoiceNameExit(availableVoiceName + voiceNameInfo.lastName)) {
                        descVoiceName = availableVoiceName + voiceNameInfo.lastName
                        TtsFuseLogger.debug(
                            "EmbedHelper", "getEmbedVoiceNameForNet find voiceName "
                                    + availableVoiceName + " " + voiceNameInfo
                        )
                        break
                    } else {
                        TtsFuseLogger.debug(
                            "EmbedHelper", "getEmbedVoiceNameForNet VoiceName not exit "
                                    + availableVoiceName + " " + voiceNameInfo
                        )
                    }
                }
            }
        }

        //第三层查找, 如果都不匹配, 则使用lastVoiceNameConvertList配置的匹配表
        if (TextUtils.isEmpty(descVoiceName)) {
            // Runs only after the prefix match failed, so entries here never override a present
            // voice that shares the lastName.
            descVoiceName = findAvailableVoice(voiceName, lastVoiceNameConvertList)
            TtsFuseLogger.debug(
                "EmbedHelper",
                "getEmbedVoiceNameForNet find by lastVoiceNameConvertList $descVoiceName"
            )
        }

        if (TextUtils.isEmpty(descVoiceName)) {
            //就直接用语音数组去结果
            val nameArray = arrayOf("wenyu", "anyu", "xiaoyu")
            for (availableVoiceName in nameArray) {
                if (DDDResourceManager.isVoiceNameExit(availableVoiceName)) {
                    TtsFuseLogger.debug(
                        "EmbedHelper",
                        "getEmbedVoiceNameForNet by [wenyu、anyu、xiaoyu] find VoiceName $availableVoiceName"
                    )
                    descVoiceName = availableVoiceName
                    break
                } else {
                    TtsFuseLogger.debug(
                        "EmbedHelper",
                        "getEmbedVoiceNameForNet by [wenyu、anyu、xiaoyu] VoiceName not exit $availableVoiceName"
                    )
                }
            }

            TtsFuseLogger.debug(
                "EmbedHelper",
                "getEmbedVoiceNameForNet find by wenyu、anyu、xiaoyu $descVoiceName"
            )
        }

        return descVoiceName
    }


    /**
     * Returns null for a null or empty name. Otherwise it strips the first matching sex token,
     * then the first matching firstName token, and keeps the rest as lastName. Example:
     * "meixiaoyu" has no "tuan", so "mei" is removed, leaving "xiaoyu". Then "duo", "rui", "mi"
     * and "fan" do not occur, so "xiao" is removed and lastName is "yu".
     */
    fun splitVoiceName(voiceName: String?): VoiceNameInfo? {
        if (TextUtils.isEmpty(voiceName)) {
            return null
        }
        val voiceNameInfo = VoiceNameInfo()
        var sex = "" //性别
        var firstName = "" //有些语音名字里面有更多的话术,先从这里识别
        var lastName: String? = "" //真正讲的话术
        var temp: String? = voiceName
        //性别替换[tuan,mei]
        val sexArr = arrayOf("tuan", "mei")
        for (sexTemp in sexArr) {
            if (temp!!.contains(sexTemp)) {
                sex = sexTemp
                // replace removes every occurrence of the token, not only the first.
                temp = temp.replace(sex, "")

                TtsFuseLogger.debug("EmbedHelper", "getVoiceNameByString by [tuan,mei] $temp $sex")
                break
            }
        }

        // Matching uses contains, so the earliest array entry found anywhere in the remaining text
        // wins. A remainder holding both "mi" and "xiao" takes "mi".
        val firstNameArr = arrayOf("duo", "rui", "mi", "fan", "xiao", "an", "wen", "lr")
        for (firstNameTemp in firstNameArr) {
            if (temp!!.contains(firstNameTemp)) {
                firstName = firstNameTemp
                temp = temp.replace(firstName, "")
                TtsFuseLogger.debug(
                    "EmbedHelper", "getVoiceNameByString by [duo rui mi fan xiao an wen lr]"
                            + " $temp $firstName"
                )
                break
            }
        }
        lastName = temp

        voiceNameInfo.sex = sex
        voiceNameInfo.firstName = firstName
        voiceNameInfo.lastName = lastName
        TtsFuseLogger.debug("EmbedHelper", "getVoiceNameByString $voiceName $voiceNameInfo")
        return voiceNameInfo
    }

    /**
     * Setters turn null into the empty string, so the fields never hold null although their types
     * allow it.
     */
    class VoiceNameInfo {
        var sex: String? = ""
            set(value) {
                field = value ?: ""
            }
        var firstName: String? = ""
            set(value) {
                field = value ?: ""
            }
        var lastName: String? = ""
            set(value) {
                field = value ?: ""
            }

        override fun toString(): String {
            return "sex=$sex firstName=$firstName lastName=$lastName"
        }
    }
}
