/*
 * Carries the same agent id and delete flags as ResetEvent, under its own type.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 会话消息被清空
 */
public class SessionClearEvent extends SessionUpdateEvent {
    public SessionClearEvent(String agentId, boolean deleteLocal, boolean deleteServer) {
        super(agentId, deleteLocal, deleteServer);
    }
}
