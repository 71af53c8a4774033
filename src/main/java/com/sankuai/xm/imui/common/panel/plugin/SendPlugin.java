/*
 * Send button of the old input panel; on top of what BanbanSendPlugin does, it only keeps a public
 * reference to the container above the panel.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanSendPlugin;

/**
 * 旧版输入面板的发送按钮, 与 BanbanSendPlugin 相同
 */
public class SendPlugin extends BanbanSendPlugin {
    /**
     * Whatever was last passed to setTopContainer; null until that call.
     */
    public ViewGroup topContainer;

    public SendPlugin(Context context) {
        super(context);
    }

    public SendPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendPlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 面板上方的容器
     */
    public void setTopContainer(ViewGroup topContainer) {
        this.topContainer = topContainer;
    }
}
