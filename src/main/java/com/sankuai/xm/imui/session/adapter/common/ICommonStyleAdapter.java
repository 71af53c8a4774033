/*
 * Per-message styling hooks that return a placement code marked @Style and a drawable resource id
 * for the row background.
 */
package com.sankuai.xm.imui.session.adapter.common;

import androidx.annotation.DrawableRes;

import com.sankuai.xm.imui.session.entity.UIMessage;

public interface ICommonStyleAdapter extends ICommonBaseAdapter {

    /**
     * 控制左右边显示
     */
    @Style
    int getStyle(UIMessage msg);

    /**
     * 背景图
     */
    @DrawableRes
    int getBackgroundResource(UIMessage msg);
}
