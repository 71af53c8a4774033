/*
 * Classifies an AgentInfo by comparing its agentType string with fixed literals, or by checking
 * its blacklist and offline flags; a null agent never matches a type and always counts as unable
 * to hold a session.
 */
package com.meituan.like.android.common.utils;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;

/**
 * Agent相关公共工具类
 */
public class AgentUtils {
    /**
     * 普通角色
     *
     * @param agentInfo agentInfo
     * @return 是否是普通角色
     */
    public static boolean isNormalAgent(AgentInfo agentInfo) {
        return agentInfo != null && "0".equals(agentInfo.agentType);
    }

    /**
     * 角色是否不支持会话（为空、在黑名单中或已下线）
     *
     * @param agentInfo agentInfo
     * @return 是否不支持会话
     */
    public static boolean isNotSupportSession(AgentInfo agentInfo) {
        return agentInfo == null || agentInfo.inBlackList || agentInfo.isOffline();
    }

    /**
     * The literal is on the left of equals, so a null agentType gives false rather than throwing.
     */
    public static boolean isImageGenerationAgent(AgentInfo agentInfo) {
        return agentInfo != null && "7".equals(agentInfo.agentType);
    }

    public static boolean isInteractiveNovelAgent(AgentInfo agentInfo) {
        return agentInfo != null && "66".equals(agentInfo.agentType);
    }
}
