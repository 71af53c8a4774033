/*
 * Holds a height and a list of UIMessage items for a ListWidgetPanel; both constructors end in the
 * two-argument one, which stores the height first and then routes the list through setMessages.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

public class MessageListWidgetPanel extends ListWidgetPanel.ListData<UIMessage> {
    public MessageListWidgetPanel(int height) {
        this(height, null);
    }

    public MessageListWidgetPanel(int height, List<UIMessage> data) {
        super(height);
        setMessages(data);
    }

    /**
     * Returns this, so the list can be set and the panel passed on in one expression.
     */
    public MessageListWidgetPanel setMessages(List<UIMessage> messages) {
        super.setItems(messages);
        return this;
    }
}
