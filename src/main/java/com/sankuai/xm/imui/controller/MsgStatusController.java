/*
 * Shared base for read-receipt controllers. attach binds the message list host and registers the
 * subclass's listener; detach unregisters both and drops the panel. Subclasses turn their
 * notifications into a ReadJudge and call updateReadStatus. That method applies the judge only to
 * messages sent by the current user and refreshes only those whose count or status changed.
 */
package com.sankuai.xm.imui.controller;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息已读状态: 监听对端的已读通知, 更新会话中自己发出的消息并刷新它们
 */
public abstract class MsgStatusController extends MessageListController {
    public final SessionId sessionId;

    public MsgStatusController(SessionId sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 开始监听, 直到 detach
     */
    public void attach(ListWidgetPanel.WidgetHost<UIMessage> host) {
        attachPanel(host);
        registerOppositeListener();
    }

    public void detach() {
        // The subclass listener is unregistered first, then the inherited one, then panel is
        // cleared.
        unregisterOppositeListener();
        unregisterListener();
        panel = null;
    }

    /**
     * 面板事件: 2 收到消息, 3 查询到历史消息, 4 页面回到前台。已读状态随消息从 SDK 带来, 这里不需要再处理
     */
    public void onPanelEvent(ListWidgetPanel.PanelEvent<UIMessage> event) {
    }

    public abstract void registerOppositeListener();

    public abstract void unregisterOppositeListener();

    public interface ReadJudge {
        /**
         * @return 此消息的未读人数, 0 表示已读; null 表示此消息的状态不变
         */
        Integer unreadCount(UIMessage message);
    }

    /**
     * 按 judge 更新当前用户发出的消息的未读人数和已读状态, 并刷新有变化的消息
     */
    public final void updateReadStatus(ReadJudge judge) {
        ListWidgetPanel.ListPanelHost<UIMessage> host = getPanel();
        // No host or no item list yet means nothing to update.
        if (host == null || host.getItems() == null) {
            return;
        }
        long uid = IMUIManager.getInstance().getCurrentUid();
        List<UIMessage> changed = new ArrayList<>();
        // Iterates over a copy, so the host's list can change during the loop without a concurrent
        // modification error.
        for (UIMessage message : new ArrayList<>(host.getItems())) {
            // Only the current user's own messages are updated; null messages and messages without
            // raw data are skipped.
            if (message == null || message.getRawMsg() == null || message.getRawMsg().getFromUid() != uid) {
                continue;
            }
            Integer unread = judge.unreadCount(message);
            if (unread == null) {
                continue;
            }
            // Status 1 is read and 0 unread, e.g. unread 3 gives status 0, unread 0 gives status
            // 1.
            int status = unread > 0 ? 0 : 1;
            // Only real changes are written and collected, so a repeated notification triggers no
            // refresh.
            if (message.getOppositeStatus() != status || message.getOppositeUnreadCount() != unread) {
                message.setOppositeUnreadCount(unread);
                message.setOppositeStatus(status);
                changed.add(message);
            }
        }
        if (!changed.isEmpty()) {
            // All changed messages are refreshed in one call after the loop.
            updateMessages(changed);
        }
    }
}
