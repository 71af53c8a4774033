/*
 * Singleton that tells whether a message list holds violating messages by delegating the check to
 * MessageStateManager.
 */
package com.sankuai.xm.imui.session.manager;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * 违规消息判断, 违规消息即扩展中 msgErrorType 为 20001 或 20002 的消息
 */
public class IllegalMsgManager {
    private static final IllegalMsgManager INSTANCE = new IllegalMsgManager();

    public static IllegalMsgManager getInstance() {
        return INSTANCE;
    }

    /**
     * The result is exactly MessageStateManager's hasErrorMsg for the same list.
     */
    public boolean hasIllegalMsg(List<IMMessage> messageList) {
        return MessageStateManager.getInstance().hasErrorMsg(messageList);
    }
}
