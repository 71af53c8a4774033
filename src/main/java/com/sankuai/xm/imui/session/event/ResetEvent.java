/*
 * Immutable record of a session reset: the agent whose session it is, and whether local messages,
 * server messages or both are deleted.
 */
package com.sankuai.xm.imui.session.event;

/**
 * 会话被重置（清空消息）
 */
public class ResetEvent {
    public final String agentId;
    public final boolean deleteLocal;
    public final boolean deleteServer;

    public ResetEvent(String agentId, boolean deleteLocal, boolean deleteServer) {
        this.agentId = agentId;
        this.deleteLocal = deleteLocal;
        this.deleteServer = deleteServer;
    }

    public String getAgentId() {
        return agentId;
    }
}
