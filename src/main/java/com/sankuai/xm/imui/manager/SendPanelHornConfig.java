/*
 * Input-panel switches from Horn config; both getters read the same "afflatus_enable" key and fall
 * back to true.
 */
package com.sankuai.xm.imui.manager;

import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;

/**
 * 输入面板的功能开关, 取自 Horn 配置
 */
public class SendPanelHornConfig {
    private static final String HORN_KEY_AFFLATUS_ENABLE = "afflatus_enable";

    /**
     * 语音输入条上的灵感入口
     */
    public static boolean isEnabled() {
        return isAfflatusEnabled();
    }

    /**
     * 灵感回复 (AfflatusPlugin)
     */
    public static boolean isAfflatusEnabled() {
        return WowAndroidHornConfigManager.getInstance().getBoolean(HORN_KEY_AFFLATUS_ENABLE, true);
    }
}
