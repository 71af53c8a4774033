/*
 * One-to-one read status: a notification lists message ids now read and ids still unread, each
 * mapped to an unread count of 0 or 1 and passed to updateReadStatus.
 */
package com.sankuai.xm.imui.controller;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * 单聊的已读状态: 对端通知哪些消息已读、哪些未读
 */
public class PeerMsgStatusController extends MsgStatusController implements OppositeController.OnOppositeChangeListener {

    public PeerMsgStatusController(SessionId sessionId) {
        super(sessionId);
    }

    @Override
    public void registerOppositeListener() {
        IMClient.getInstance().registerOppositeChangeListener(sessionId.getChannel(), this);
    }

    @Override
    public void unregisterOppositeListener() {
        IMClient.getInstance().unregisterOppositeChangeListener(sessionId.getChannel(), this);
    }

    @Override
    public void onOppositeChanged(List<Long> unRead, List<Long> oppositeList) {
        updateReadStatus(message -> {
            long msgId = message.getMsgID();
            // The read list is checked first, so an id in both lists ends up read; contains
            // autoboxes msgId, so ids are compared by value.
            if (oppositeList != null && oppositeList.contains(msgId)) {
                return 0;
            }
            if (unRead != null && unRead.contains(msgId)) {
                return 1;
            }
            // Ids in neither list keep their current state.
            return null;
        });
    }

    @Override
    public void onOppositeConfigChanged() {
    }
}
