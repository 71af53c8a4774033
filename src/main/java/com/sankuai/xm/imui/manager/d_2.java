package com.sankuai.xm.imui.manager;

/**
 * BackgroundTaskExecutor 的短名
 */
public class d_2 extends BackgroundTaskExecutor {

    /**
     * 是否显示灵感回复
     */
    public static boolean a() {
        return isAfflatusEnabled();
    }
}
