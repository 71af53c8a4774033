/*
 * Passes the agent id and both delete flags unchanged to SessionUpdateEvent and adds nothing.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 回溯到开头时重置会话
 */
public class ResetSessionEvent extends SessionUpdateEvent {
    public ResetSessionEvent(String agentId, boolean deleteLocal, boolean deleteServer) {
        super(agentId, deleteLocal, deleteServer);
    }
}
