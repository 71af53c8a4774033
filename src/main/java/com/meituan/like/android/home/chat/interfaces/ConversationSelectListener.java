/*
 * Single-method listener that receives the selected ConversationInfo when a conversation is
 * chosen.
 */
package com.meituan.like.android.home.chat.interfaces;

import com.meituan.like.android.common.network.modules.sessionlist.ConversationInfo;

/**
 * 会话选择监听接口
 */
public interface ConversationSelectListener {
    void onConversationSelected(ConversationInfo conversationInfo);
}
