/*
 * Answers feature-switch questions from two sources: remote Horn config through
 * WowCommonHornConfigManager, and local CIPStorageUtil booleans keyed by the constants below. All
 * but the Horn-based checks read the local store only in offline environments (EnvUtils.isOffline)
 * and return false otherwise. The resend-dialog switch reads Horn first and lets a local value
 * override it offline. Every method is static and stateless, so calls may come in any order.
 */
package com.meituan.like.android.common.utils;

import com.meituan.like.android.common.horn.WowCommonHornConfigManager;

/**
 * Horn 开关
 */
public class OnOffUtils {
    private static final String TAG = "OnOffUtils";
    //是否展示新的重发消息弹窗
    public static final String NEW_RESEND_DIALOG_ON_OFF = "new_resend_dialog_on_off";
    //消息钉住功能
    public static final String MESSAGE_PIN_FUNCTION_ON_OFF = "message_pin_function_on_off";
    //是否开启用户身份切换设置
    public static final String USER_IDENTITY_SETTING_ON_OFF = "user_identity_setting_on_off";
    //是否展示+号面板上的【图片】
    public static final String SHOW_IMAGE_PLUGIN_ON_OFF = "show_image_plugin_on_off";
    //是否打印ImageMonitor日志
    public static final String PRINT_IMAGE_MONITOR_LOG_ON_OFF = "print_image_monitor_log_on_off";
    //是否开启下滑关闭聊天页功能
    public static final String SWIPE_CHAT_PAGE_ENABLE = "swipe_chat_page_enable";
    //是否默认关闭下滑关闭聊天页功能
    public static final String SWIPE_CHAT_PAGE_CLOSE = "swipe_chat_page_close";

    /**
     * 判断是否可以显示 重发消息悬浮窗
     */
    public static boolean isOnNewResendDialog() {
        // The Horn key is "resend_msg_editable"; NEW_RESEND_DIALOG_ON_OFF is used only as the
        // local override key.
        boolean enable = WowCommonHornConfigManager.getInstance().getBoolean("resend_msg_editable", false);
        if (EnvUtils.isOffline()) {
            // 线下环境可用本地开关覆盖horn配置
            enable = CIPStorageUtil.getInstance().getBoolean(NEW_RESEND_DIALOG_ON_OFF, enable);
        }
        return enable;
    }

    /**
     * 是否开启钉住功能
     */
    public static boolean isShowFunctionPin() {
        // Outside offline environments the local store is never read, so this feature stays off
        // whatever value is stored; the same holds for the checks below.
        if(EnvUtils.isOffline()) {
            return CIPStorageUtil.getInstance().getBoolean(MESSAGE_PIN_FUNCTION_ON_OFF, false);
        }else {
            return false;
        }
    }

    /**
     * 是否开启用户身份切换设置
     */
    public static boolean isUserIdentitySettingEnable() {
        if(EnvUtils.isOffline()) {
            return CIPStorageUtil.getInstance().getBoolean(USER_IDENTITY_SETTING_ON_OFF, false);
        }else {
            return false;
        }
    }

    /**
     * 是否展示+号面板上的【图片】
     */
    public static boolean isShowImagePlugin() {
        if(EnvUtils.isOffline()) {
            return CIPStorageUtil.getInstance().getBoolean(SHOW_IMAGE_PLUGIN_ON_OFF, false);
        }else {
            return false;
        }
    }

    /**
     * 是否打印ImageMonitor日志
     */
    public static boolean isPrintImageMonitorLog() {
        if(EnvUtils.isOffline()) {
            return CIPStorageUtil.getInstance().getBoolean(PRINT_IMAGE_MONITOR_LOG_ON_OFF, false);
        }else {
            return false;
        }
    }

    /**
     * 是否开启下滑关闭聊天页功能
     */
    public static boolean isSwipeChatPageEnable() {
        if(EnvUtils.isOffline()) {
            return CIPStorageUtil.getInstance().getBoolean(SWIPE_CHAT_PAGE_ENABLE, false);
        }else {
            return false;
        }
    }

    /**
     * 是否默认关闭下滑关闭聊天页功能
     */
    public static boolean isSwipeChatPageClose() {
        if(EnvUtils.isOffline()) {
            return CIPStorageUtil.getInstance().getBoolean(SWIPE_CHAT_PAGE_CLOSE, false);
        }else {
            return false;
        }
    }

    /**
     * Reads the Horn round count with 20 as fallback and logs it. Returns true only when the value
     * exceeds 20, so a missing key or exactly 20 gives false, while 21 gives true.
     */
    public static boolean isHitUnLoginChatMaxLoop() {
        int defaultValue = 20;
        int hornValue = WowCommonHornConfigManager.getInstance().getInt("login_guide_count_for_all", defaultValue);

        LogUtil.reportLoganWithTag(TAG,"isHitUnLoginChatMaxLoop " + "rounds=" + hornValue);
        return hornValue > defaultValue;
    }
}
