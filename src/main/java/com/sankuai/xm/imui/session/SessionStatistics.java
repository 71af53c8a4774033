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
}
