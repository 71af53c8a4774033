/*
 * Pairs a UIMessage with a boolean flag, both final and exposed as public fields and through
 * getters.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.imui.session.entity.UIMessage;

public final class UpdateMessageEvent {
    public final UIMessage message;
    public final boolean flag;

    public UpdateMessageEvent(boolean flag, UIMessage message) {
        this.flag = flag;
        this.message = message;
    }

    public UIMessage getMessage() {
        return message;
    }

    public boolean isFlag() {
        return flag;
    }
}
