/*
 * Request body holding a single agent id, set at construction.
 */
package com.meituan.like.android.common.network.modules.exposure;

public class ReqAgentExposure {
    public String agentId;

    public ReqAgentExposure(String agentId) {
        this.agentId = agentId;
    }
}
