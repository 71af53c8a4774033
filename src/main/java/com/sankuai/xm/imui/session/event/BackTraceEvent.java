/*
 * Passes the agent id, as the key, and the target message straight to MessageWithKeyEvent; the
 * message must not be null.
 */
package com.sankuai.xm.imui.session.event;

import androidx.annotation.NonNull;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 回溯到某条消息, key 为智能体 id
 */
public class BackTraceEvent extends MessageWithKeyEvent {
    public BackTraceEvent(String agentId, @NonNull UIMessage message) {
        super(agentId, message);
    }
}
