/*
 * Official-account read status: a notification gives the time up to which the other side has read,
 * and each own message with a timestamp at or before it is marked read.
 */
package com.sankuai.xm.imui.controller;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.session.SessionId;

/**
 * 公众号会话的已读状态: 对端读到某一时刻, 此前发出的消息都已读
 */
public class PubMsgStatusController extends MsgStatusController implements PubOppositeController.PubOppositeChangeListener {

    public PubMsgStatusController(SessionId sessionId) {
        super(sessionId);
    }

    @Override
    public void registerOppositeListener() {
        IMClient.getInstance().registerPubOppositeChangeListener(sessionId.getChannel(), this);
    }

    @Override
    public void unregisterOppositeListener() {
        IMClient.getInstance().unregisterPubOppositeChangeListener(sessionId.getChannel(), this);
    }

    @Override
    public void onOppositeChanged(SessionId sessionId, long receiveTime, long receiveOppositeTime) {
        // The listener is registered per channel; notifications for other sessions are ignored.
        if (!this.sessionId.equals(sessionId)) {
            return;
        }
        // Only messages with a positive id and sts <= receiveOppositeTime become read; the rest
        // return null, so this never marks anything unread. With time 1000, sts 1000 is read and
        // 1001 is untouched.
        updateReadStatus(message -> message.getMsgID() > 0 && message.getRawMsg().getSts() <= receiveOppositeTime ? Integer.valueOf(0) : null);
    }

    @Override
    public void onOppositeConfigChanged() {
    }
}
