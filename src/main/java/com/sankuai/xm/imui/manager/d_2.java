package com.sankuai.xm.imui.manager;

/**
 * SendPanelHornConfig 的短名
 */
public class d_2 extends SendPanelHornConfig {

    /**
     * 是否显示灵感回复
     */
    public static boolean a() {
        return isAfflatusEnabled();
    }
}
