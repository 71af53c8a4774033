package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanTextInputPlugin;

/**
 * 旧版输入面板的文字输入, 与 BanbanTextInputPlugin 相同
 */
public class InputPlugin extends BanbanTextInputPlugin {

    public InputPlugin(Context context) {
        super(context);
    }

    public InputPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
