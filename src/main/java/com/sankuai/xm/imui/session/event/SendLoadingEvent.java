/*
 * Hands a UIMessage of GeneralMessage to ResultMessageEvent and adds no fields.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 发送中的本地占位消息
 */
public class SendLoadingEvent extends ResultMessageEvent {
    public SendLoadingEvent(UIMessage<GeneralMessage> message) {
        super(message);
    }
}
