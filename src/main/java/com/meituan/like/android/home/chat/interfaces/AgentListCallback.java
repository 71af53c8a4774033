/*
 * Callback for an agent lookup: onSuccess receives agents keyed by string, and fail reports
 * failure without any detail.
 */
package com.meituan.like.android.home.chat.interfaces;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;

import java.util.Map;

public interface AgentListCallback {
    void onSuccess(Map<String, AgentInfo> agentMap);

    void fail();
}
