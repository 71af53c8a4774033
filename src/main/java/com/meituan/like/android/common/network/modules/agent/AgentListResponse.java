/*
 * Gson fills agentList from the JSON "list" key, next to the returned sessionId.
 */
package com.meituan.like.android.common.network.modules.agent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取智能体列表返回
 */
public class AgentListResponse {
    @SerializedName("list")
    public List<AgentInfo> agentList;
    public String sessionId;
}
