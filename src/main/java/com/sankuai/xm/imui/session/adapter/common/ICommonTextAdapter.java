/*
 * Contract a message text view uses to style its text and links for each message and to route link
 * taps. An implementation returns true from onTextLinkClick only when it handled the tap.
 */
package com.sankuai.xm.imui.session.adapter.common;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

/**
 * 消息文字的样式与链接
 */
public interface ICommonTextAdapter extends ICommonBaseAdapter {

    int getLineSpacingExtra(UIMessage msg);

    int getLinkColor(Context ctx, UIMessage msg);

    int getTextColor(Context ctx, UIMessage msg);

    /**
     * 文字大小 (px)
     */
    int getTextFontSize(Context ctx, UIMessage msg);

    /**
     * 除网页链接外可点击的链接 scheme
     */
    Set<String> getTextLinkSchema();

    boolean hasLinkTextUnderLine(UIMessage msg);

    /**
     * @return 是否处理了链接点击
     */
    boolean onTextLinkClick(View view, String link);
}
