/*
 * An event carrying a local placeholder UIMessage. create builds that message from the text and a
 * side flag through LocalMessageHelper and wraps it.
 */
package com.sankuai.xm.imui.session.event;

import com.meituan.like.android.im.manager.LocalMessageHelper;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 在消息列表底部显示一条本地提示消息
 */
public class TipEvent extends SendLoadingEvent {
    public TipEvent(UIMessage<GeneralMessage> message) {
        super(message);
    }

    /**
     * content and isLeft go straight to createPlaceholderMessage.
     */
    public static TipEvent create(String content, boolean isLeft) {
        return new TipEvent(LocalMessageHelper.createPlaceholderMessage(content, isLeft));
    }
}
