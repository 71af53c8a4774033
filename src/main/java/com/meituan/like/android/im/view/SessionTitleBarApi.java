/*
 * Declares the calls a session title bar takes: session context, agent info, back-icon style, and
 * show or hide requests for two guides, each reporting success.
 */
package com.meituan.like.android.im.view;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.sankuai.xm.imui.session.SessionContext;

/**
 * 展示头端接口
 */
public interface SessionTitleBarApi {

    void setSessionContext(SessionContext context);

    void setAgentInfo(AgentInfo agentInfo);

    void setBackIconClose(boolean isClose);

    boolean toggleSharingGuide(boolean isShow);

    boolean toggleVolumeSwitchGuide(boolean isShow);
}
