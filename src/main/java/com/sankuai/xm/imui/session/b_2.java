package com.sankuai.xm.imui.session;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;

/**
 * 会话上下文的短名, 由 SessionContext 实现
 */
public interface b_2 {

    /**
     * 当前会话的智能体
     */
    AgentInfo j();

    /**
     * 页面 cid
     */
    String l();
}
