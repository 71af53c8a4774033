/*
 * A ResetEvent subclass that forwards the agent id and both delete flags unchanged.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 会话重置后通知会话列表与会话页
 */
public class SessionUpdateEvent extends ResetEvent {
    public SessionUpdateEvent(String agentId, boolean deleteLocal, boolean deleteServer) {
        super(agentId, deleteLocal, deleteServer);
    }
}
