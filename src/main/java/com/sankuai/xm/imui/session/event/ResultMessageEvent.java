/*
 * Carries a UIMessage of GeneralMessage, either wrapped directly or built by create.
 */
package com.sankuai.xm.imui.session.event;

import com.meituan.like.android.im.manager.LocalMessageHelper;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 事件
 */
public class ResultMessageEvent {
    public final UIMessage<GeneralMessage> message;

    public ResultMessageEvent(UIMessage<GeneralMessage> message) {
        this.message = message;
    }

    public UIMessage getMessage() {
        return message;
    }

    /**
     * Builds a placeholder message from text content and a left-or-right flag through
     * LocalMessageHelper, then wraps it; getMessage returns it as a raw UIMessage.
     */
    public static ResultMessageEvent create(String content, boolean isLeft) {
        UIMessage<GeneralMessage> message = LocalMessageHelper.createPlaceholderMessage(content, isLeft);
        return new ResultMessageEvent(message);
    }
}
