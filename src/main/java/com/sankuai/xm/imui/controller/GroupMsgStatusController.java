/*
 * Group-chat read status: listens for group opposite notifications on the session's channel and
 * turns each batch of per-message unread counts into one updateReadStatus pass. Messages not in a
 * batch keep their state; send results and config changes are ignored.
 */
package com.sankuai.xm.imui.controller;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.session.SessionId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊的已读状态: 每条消息的未读人数为 0 时已读
 */
public class GroupMsgStatusController extends MsgStatusController implements GroupOppositeController.OnGroupOppositeChangeListener {

    public GroupMsgStatusController(SessionId sessionId) {
        super(sessionId);
    }

    @Override
    public void registerOppositeListener() {
        IMClient.getInstance().registerGroupOppositeChangeListener(sessionId.getChannel(), this);
    }

    @Override
    public void unregisterOppositeListener() {
        IMClient.getInstance().unregisterGroupOppositeChangeListener(sessionId.getChannel(), this);
    }

    @Override
    public void onReceiveOppositeInfo(List<GroupOppositeController.GroupOppositeInfo> infos) {
        // A null or empty batch changes nothing and skips the message scan.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Keyed by message id; if a batch lists the same id twice, the last entry wins.
        Map<Long, Integer> unreadCounts = new HashMap<>();
        for (GroupOppositeController.GroupOppositeInfo info : infos) {
            unreadCounts.put(info.getMsgId(), info.getUnreadCount());
        }
        updateReadStatus(message -> {
            Integer unread = unreadCounts.get(message.getMsgID());
            // Negative counts are clamped to 0, which marks the message read (-1 becomes 0, status
            // 1); ids not in the map return null and stay unchanged.
            return unread == null ? null : Math.max(unread, 0);
        });
    }

    @Override
    public void onSendOppositeRes(int resCode, List<Long> sendOppositeMsgIds) {
    }

    @Override
    public void onOppositeConfigChanged() {
    }
}
