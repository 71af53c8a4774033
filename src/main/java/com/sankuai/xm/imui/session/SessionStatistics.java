/*
 * Gives shorter reporting names to reporters inherited from AgentStatisticsReporter. Each static
 * method forwards its arguments unchanged to one inherited report call and adds no logic of its
 * own, so event names and parameters are decided by the inherited reporters.
 */
package com.sankuai.xm.imui.session;

/**
 * 会话页消息条目的埋点, 由 AgentStatisticsReporter 上报
 */
public class SessionStatistics extends AgentStatisticsReporter {

    public static void reportSearchMsgShow(Object owner, SessionContext sessionContext, String messageId) {
        reportUseSearchMsgItemShow(owner, sessionContext, messageId);
    }

    public static void reportSearchLinkClick(Object owner, SessionContext sessionContext, String messageId) {
        reportUseSearchMsgItemLinkClick(owner, sessionContext, messageId);
    }

    public static void reportFunctionBarShow(Object owner, String agentId, long msgId) {
        reportBottomFunctionBarView(owner, agentId, msgId);
    }

    public static void reportFunctionBarClick(Object owner, String agentId, long msgId, String buttonName, String buttonStatus) {
        reportBottomFunctionBarClick(owner, agentId, msgId, buttonName, buttonStatus);
    }

    public static void reportRetryClick(Object owner, SessionContext sessionContext, String messageId) {
        reportMsgItemRegenerateClick(owner, sessionContext, messageId);
    }

    /**
     * 分享智能体 (会话页标题栏或 RN 页面): 按对该智能体的点击上报
     */
    public static void reportShare(Object owner, com.meituan.like.android.common.network.modules.agent.AgentInfo agentInfo) {
        // No share-specific event is sent; this is the same agent-click report, made with the
        // given owner and agent.
        reportAgentClick(owner, agentInfo);
    }
}
