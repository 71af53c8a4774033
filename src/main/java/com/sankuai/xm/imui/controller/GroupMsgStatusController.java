package com.sankuai.xm.imui.controller;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * 群聊的已读状态: 群成员读过的消息
 */
public class GroupMsgStatusController extends MsgStatusController implements GroupOppositeController.GroupOppositeChangeListener {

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
    public void onOppositeChanged(List<Long> msgIds) {
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        updateReadStatus(message -> msgIds.contains(message.getMsgID()) ? Boolean.TRUE : null);
    }

    @Override
    public void onOppositeConfigChanged() {
    }
}
