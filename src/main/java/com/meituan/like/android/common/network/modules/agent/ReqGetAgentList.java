/*
 * Holds the session id and paging values for an agent-list request.
 */
package com.meituan.like.android.common.network.modules.agent;

/**
 * 获取智能体列表请求参数
 */
public class ReqGetAgentList {
    public String sessionId;
    public int pageSize;
    public int pageIndex;
}
