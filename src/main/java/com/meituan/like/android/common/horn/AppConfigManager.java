/*
 * Gives the app typed feature switches and tuning values, each method reading one key from one of
 * two Horn-backed config singletons and supplying a built-in default. Every reader except one goes
 * through WowAndroidHornConfigManager or WowCommonHornConfigManager. Those managers load their
 * saved JSON lazily on first lookup, so no setup call is needed before these getters. The one
 * exception takes its switch from OnOffUtils instead. Nothing is cached here, so each call asks
 * the manager again.
 */
package com.meituan.like.android.common.horn;

import com.meituan.like.android.common.utils.OnOffUtils;

public class AppConfigManager {
    private static final String TAG = "AppConfigManager";

    // banban专属语音模型
    private static final String HORN_KEY_BANBAN_VOICE_MODEL = "banban_voice_extends";

    // H5页面所用域名
    private static final String HORN_KEY_NEXT_WOW_HOST = "next_wow_host";
    // 消息撤回限制天数
    private static final String HORN_KEY_MSG_ROLL_BACK_LIMIT_DAYS = "revert_limit_days";
    // 重写开关
    private static final String HORN_KEY_REWRITE_ENABLE = "rewrite_enable";

    // MRN网络预拉取开关
    private static final String HORN_KEY_MRN_NETWORK_PREFETCH_ENABLE = "mrn_network_prefetch_enable";

    // TTS异常卡顿采样率
    private static final String HORN_KEY_TTS_FREEZE_CODE_LOG_REPORT_SAMPLE_VALUE = "tts_freeze_code_log_report_sample_value";

    // TTS监控的最大有效耗时（毫秒）
    private static final String HORN_KEY_TTS_MONITOR_MAX_VALID_TIME_COST = "tts_monitor_max_valid_time_cost";

    // bot回复超时采样
    private static final String HORN_KEY_BOT_REPLY_TIMEOUT_SAMPLE_VALUE = "bot_reply_timeout_sample_value";
    // bot回复严重超时采样
    private static final String HORN_KEY_BOT_REPLY_FATAL_TIMEOUT_SAMPLE_VALUE = "bot_reply_fatal_timeout_sample_value";

    // banban重置发送开关
    private static final String HORN_KEY_BANBAN_RESET_SEND_ENABLE = "banban_reset_send_enable";
    // 是否允许私有agent截图
    private static final String HORN_KEY_PRIVATE_AGENT_SCREENSHOT_ENABLE = "private_agent_screenshot_enable";

    // 访客上传图片开关
    private static final String HORN_KEY_VISITOR_UPLOAD_IMAGE_ENABLE = "visitor_upload_image_enable";

    // 获取限制会话消息历史拉取的最大次数
    private static final String HORN_KEY_MAX_TIMES_QUERY_MESSAGE_HISTORY = "max_times_query_message_history";

    // agent挂断后客户端上报是否生效
    private static final String HORN_KEY_AGENT_RTC_OFF_REPORT_ENABLE = "agent_rtc_off_report_enable";

    // 回流密码正则
    private static final String HORN_KEY_RETURN_FLOW_PASSWORD_REGEX = "return_flow_password_regex";

    /**
     * Reads the Android config rather than the common one, so the key only takes effect when
     * delivered in the Android Horn config. A missing or unreadable value leaves visitor uploads
     * off (false).
     */
    public static boolean canVisitorUploadBanbanImage() {
        WowAndroidHornConfigManager hornConfigManager = WowAndroidHornConfigManager.getInstance();
        return hornConfigManager.getBoolean(HORN_KEY_VISITOR_UPLOAD_IMAGE_ENABLE, false);
    }

    /**
     * When the common config lacks this key or its value is not a string, returns built-in JSON
     * text with a "model" name and a "timber_weights" array of two voice_id entries, each with
     * weight 1. The text is returned unparsed.
     */
    public static String getBanbanVoiceModel() {
        WowCommonHornConfigManager hornConfigManager = WowCommonHornConfigManager.getInstance();
        return hornConfigManager.getString(
                HORN_KEY_BANBAN_VOICE_MODEL,
                "{"
                + "\"model\":\"speech-02-turbo\","
                + "\"timber_weights\": [\n"
                + "{\n"
                + "    \"voice_id\": \"tianzhen_nvhai\",\n"
                + "    \"weight\": 1\n"
                + "},\n"
                + "{\n"
                + "    \"voice_id\": \"zhixing_laoshi\",\n"
                + "    \"weight\": 1\n"
                + "}]\n"
                + "}");
    }

    /**
     * Falls back to a built-in host name when the common config has no readable string for this
     * key.
     */
    public static String getH5NextDomain() {
        WowCommonHornConfigManager hornConfigManager = WowCommonHornConfigManager.getInstance();
        return hornConfigManager.getString(HORN_KEY_NEXT_WOW_HOST, "www.h5host.example");
    }

    public static int getMsgRollBackLimitDays() {
        WowCommonHornConfigManager configManager = WowCommonHornConfigManager.getInstance();
        // Falls back to 3 when the key is missing or its value cannot be read as an int, such as a
        // JSON object.
        return configManager.getInt(HORN_KEY_MSG_ROLL_BACK_LIMIT_DAYS, 3);
    }

    public static boolean isRewriteEnable() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        // Defaults to true, so rewriting stays on unless the Android config delivers false.
        return configManager.getBoolean(HORN_KEY_REWRITE_ENABLE, true);
    }

    public static boolean isSwipeChatPageEnable() {
        // Not backed by Horn: it inverts the close switch from OnOffUtils, so the page is enabled
        // whenever that switch reports not closed.
        return !OnOffUtils.isSwipeChatPageClose();
    }

    public static boolean isMrnNetworkPrefetchEnable() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        // Defaults to true, so prefetching stays on until the Android config turns it off.
        return configManager.getBoolean(HORN_KEY_MRN_NETWORK_PREFETCH_ENABLE, true);
    }

    public static long getTtsFreezeReportSampleValue() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        // Falls back to 10 when the Android config lacks the key; how the number is applied is up
        // to the callers.
        return configManager.getLong(HORN_KEY_TTS_FREEZE_CODE_LOG_REPORT_SAMPLE_VALUE, 10L);
    }

    public static long getTtsMonitorMaxValidTimeCost() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        // The default 60 * 10 * 1000 is 600000 ms, ten minutes, in the millisecond unit the key's
        // comment names; the int product is widened to long for the parameter.
        return configManager.getLong(HORN_KEY_TTS_MONITOR_MAX_VALID_TIME_COST, 60 * 10 * 1000);
    }

    public static long getBotReplyTimeoutSampleValue() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        // The timeout and fatal-timeout values are separate keys with defaults 100 and 1000, so
        // either can be tuned without the other.
        return configManager.getLong(HORN_KEY_BOT_REPLY_TIMEOUT_SAMPLE_VALUE, 100);
    }

    public static long getBotReplyFatalTimeoutSampleValue() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        return configManager.getLong(HORN_KEY_BOT_REPLY_FATAL_TIMEOUT_SAMPLE_VALUE, 1000);
    }

    public static boolean isBanbanResetSendEnable() {
        WowCommonHornConfigManager configManager = WowCommonHornConfigManager.getInstance();
        // Comes from the common config and defaults to false, so reset sending stays off until
        // enabled remotely.
        return configManager.getBoolean(HORN_KEY_BANBAN_RESET_SEND_ENABLE, false);
    }

    public static boolean isPrivateAgentAllowScreenShot() {
        WowCommonHornConfigManager configManager = WowCommonHornConfigManager.getInstance();
        // Defaults to true, so screenshots stay allowed unless the common config delivers false.
        return configManager.getBoolean(HORN_KEY_PRIVATE_AGENT_SCREENSHOT_ENABLE, true);
    }

    public static long getMaxTimesQueryMessageHistory() {
        WowAndroidHornConfigManager configManager = WowAndroidHornConfigManager.getInstance();
        // The default count is 5, returned as long even though it is a count.
        return configManager.getLong(HORN_KEY_MAX_TIMES_QUERY_MESSAGE_HISTORY, 5);
    }

    public static boolean isAgentRtcOffReportEnable() {
        WowAndroidHornConfigManager mConfigManager = WowAndroidHornConfigManager.getInstance();
        return mConfigManager.getBoolean(HORN_KEY_AGENT_RTC_OFF_REPORT_ENABLE, true);
    }

    public static String getReturnFlowPasswordRegex() {
        WowCommonHornConfigManager mConfigManager = WowCommonHornConfigManager.getInstance();
        // The default pattern lazily captures the text between the first two ￥ signs: in
        // "a￥xyz￥b", group 1 is "xyz". The pattern is returned as text and not compiled here, so
        // an invalid remote pattern fails only where a caller compiles it.
        return mConfigManager.getString(HORN_KEY_RETURN_FLOW_PASSWORD_REGEX, "￥(.*?)￥");
    }
}
