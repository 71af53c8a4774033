/*
 * Default text styling for messages: fixed colors from resources, a font size chosen by
 * isBanbanMsg, underlined links, no extra line spacing and no extra link schemes. Link clicks go
 * to JumpUtils.
 */
package com.sankuai.xm.imui.session.adapter.common.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.JumpUtils;
import com.sankuai.xm.imui.session.adapter.common.ICommonTextAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Collections;
import java.util.Set;

/**
 * 消息文字适配器
 */
public class CommonTextAdapter implements ICommonTextAdapter {

    @Override
    public int getLineSpacingExtra(UIMessage msg) {
        return 0;
    }

    @Override
    public int getLinkColor(Context ctx, UIMessage msg) {
        return ContextCompat.getColor(ctx, R.color.xm_sdk_chat_msg_link_color);
    }

    @Override
    public int getTextColor(Context ctx, UIMessage msg) {
        return ContextCompat.getColor(ctx, R.color.xm_sdk_chat_msg_text_color_left);
    }

    @Override
    public int getTextFontSize(Context ctx, UIMessage msg) {
        // A null message falls back to the regular text size. getDimensionPixelSize turns the
        // dimension into whole pixels.
        int res = msg != null && msg.isBanbanMsg() ? R.dimen.banban_text_msg_text_size : R.dimen.xm_sdk_text_msg_text_size;
        return ctx.getResources().getDimensionPixelSize(res);
    }

    @Override
    public Set<String> getTextLinkSchema() {
        return Collections.emptySet();
    }

    @Override
    public boolean hasLinkTextUnderLine(UIMessage msg) {
        return true;
    }

    @Override
    public boolean onTextLinkClick(View view, String link) {
        if (view == null || TextUtils.isEmpty(link)) {
            return false;
        }
        String url = link.startsWith("www.") ? "https://" + link : link;
        JumpUtils.jumpAnywhere(view.getContext(), url);
        return true;
    }
}
