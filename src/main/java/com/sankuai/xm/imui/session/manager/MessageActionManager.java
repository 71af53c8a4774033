/*
 * Singleton facade over MessageAdditionManager for pinning and voting on messages. It adds null
 * handling and passes everything else through unchanged.
 */
package com.sankuai.xm.imui.session.manager;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 消息菜单与功能栏的记住 (PIN) 和点赞, 请求由 MessageAdditionManager 发出
 */
public class MessageActionManager {
    private static final MessageActionManager INSTANCE = new MessageActionManager();

    public static MessageActionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 超过 30 天的消息不能再记住, 此时已提示用户
     */
    public boolean isPinLocked(UIMessage message) {
        // A null message counts as locked. Otherwise MessageAdditionManager's timeout check
        // decides.
        return message == null || MessageAdditionManager.getInstance().checkMessageTimeout(message);
    }

    /**
     * @param operate 1 记住, 0 取消记住
     */
    public void updatePin(String agentId, String pubId, UIMessage message, int operate) {
        // A null message sends no request.
        if (message == null) {
            return;
        }
        MessageAdditionManager.getInstance().pinMessage(agentId, pubId, message, operate);
    }

    /**
     * @param type 1 喜欢, -1 不喜欢, 0 取消
     */
    public void updateLike(UIMessage message, int type) {
        // There is no null check here; the message goes to voteMessage as given.
        MessageAdditionManager.getInstance().voteMessage(message, type);
    }
}
