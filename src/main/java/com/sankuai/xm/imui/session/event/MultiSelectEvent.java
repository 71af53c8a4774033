/*
 * A distinct event type carrying the same selected flag and message as MsgSelectedEvent.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 消息条目勾选或取消勾选
 */
public class MultiSelectEvent extends MsgSelectedEvent {
    public MultiSelectEvent(boolean selected, UIMessage message) {
        super(selected, message);
    }
}
