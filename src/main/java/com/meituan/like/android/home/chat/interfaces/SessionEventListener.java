package com.meituan.like.android.home.chat.interfaces;

import com.meituan.like.android.common.network.modules.sessionlist.ConversationInfo;
import com.sankuai.xm.imui.session.entity.UISession;

/**
 * 会话事件监听接口
 */
public interface SessionEventListener {
    /**
     * 会话打开时的回调
     */
    void onSessionOpened(UISession session);

    /**
     * 会话关闭时的回调
     */
    void onSessionClosed(UISession session);

    /**
     * 会话切换时的回调
     */
    void onConversationChanged(ConversationInfo conversationInfo);
}
