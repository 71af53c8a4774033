/*
 * Immutable pair of a message and whether it is now selected. The fields are public and final, and
 * the getters return the same values.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 多选模式下消息的选中状态变化
 */
public class MsgSelectedEvent {
    public final boolean selected;
    public final UIMessage message;

    public MsgSelectedEvent(boolean selected, UIMessage message) {
        this.selected = selected;
        this.message = message;
    }

    public boolean isSelected() {
        return selected;
    }

    public UIMessage getMessage() {
        return message;
    }
}
