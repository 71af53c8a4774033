/*
 * A panel event for ListWidgetPanel, typed by an int code; setMessages stores the list as the
 * event's data.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

/**
 * 发给会话挂件面板的事件
 */
public class WidgetEvent extends ListWidgetPanel.PanelEvent<UIMessage> {
    public WidgetEvent(int type) {
        super(type);
    }

    /**
     * Returns this, so the type and the messages can be set in one chained expression.
     */
    public WidgetEvent setMessages(List<UIMessage> messages) {
        setData(messages);
        return this;
    }
}
