/*
 * Single-method callback that receives one AgentInfo value through invoke.
 */
package com.meituan.like.android.common.api;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;

public interface IAgentInfo {
    void invoke(AgentInfo agentInfo);
}
