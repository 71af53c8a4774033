/*
 * Tracks delivery or read status of messages for one session by choosing a status controller from
 * the session category when the widget attaches. Every panel event is forwarded to that
 * controller, which is attached to the panel host and detached with the widget. The widget
 * supplies no view of its own. If the category matches none of the three checks, no controller is
 * made and the widget does nothing.
 */
package com.sankuai.xm.imui.session.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.common.widget.Widget;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.controller.GroupMsgStatusController;
import com.sankuai.xm.imui.controller.MsgStatusController;
import com.sankuai.xm.imui.controller.PeerMsgStatusController;
import com.sankuai.xm.imui.controller.PubMsgStatusController;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class MsgStatusWidget extends Widget<UIMessage> {
    public MsgStatusController controller = null;
    public final SessionId sessionId;

    /**
     * The session id is read once and is final, so the category used in onAttach is fixed for this
     * widget's lifetime.
     */
    public MsgStatusWidget(SessionContext sessionContext) {
        sessionId = sessionContext.getSessionId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks run in order: peer service first, then public service, then category 2, so a
        // category passing an earlier check never reaches a later one.
        if (MessageUtils.isIMPeerService(sessionId.getCategory())) {
            controller = new PeerMsgStatusController(sessionId);
        } else if (MessageUtils.isPubService(sessionId.getCategory())) {
            controller = new PubMsgStatusController(sessionId);
        } else if (sessionId.getCategory() == 2) {
            controller = new GroupMsgStatusController(sessionId);
        } else {
            // Unknown categories leave controller null, which turns onBind and onDetach into
            // no-ops.
            LogUtil.reportLoganWithTag("MsgStatusWidget", "onCreate error");
        }
        if (controller != null) {
            // The host is cast to ListWidgetPanel.WidgetHost; a host of any other type makes this
            // cast throw ClassCastException.
            controller.attach((ListWidgetPanel.WidgetHost) getHost());
        }
    }

    @Override
    public void onDetach() {
        // The controller is detached before the base class detach runs.
        if (controller != null) {
            controller.detach();
        }
        super.onDetach();
    }

    @Override
    public void onBind(ListWidgetPanel.PanelEvent<UIMessage> event) {
        super.onBind(event);
        if (controller != null) {
            controller.onPanelEvent(event);
        }
    }
}
