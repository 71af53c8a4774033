/*
 * Builds the widget list for a chat session's list panel. It adds the base panel's widgets, then a
 * message status widget only when IMUIManager.isSupportOpposite accepts the session, then the
 * multi-select menu and the session extra widget, in that order, all sharing the same session.
 */
package com.sankuai.xm.imui.session.widget;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.widget.Widget;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SessionWidgetPanel extends ListWidgetPanel<UIMessage> {
    public final SessionContext session;

    public SessionWidgetPanel(Context context, SessionContext session) {
        super(context);
        this.session = session;
    }

    @Override
    public void addWidgets(List<Widget> widgets) {
        // The base widgets go in first, so session widgets always follow them in the list.
        super.addWidgets(widgets);
        if (IMUIManager.isSupportOpposite(session)) {
            widgets.add(new MsgStatusWidget(session));
        }
        widgets.add(new MultiSelectMenuWidget(session));
        widgets.add(new SessionExtraWidget(session));
    }
}
