/*
 * Extends the IM session entry with list-display data: agent info, public id, summary, last image
 * url, pin position, sort time and a vcard. copyFrom copies the base entry and derives the display
 * fields from the session's latest message. setAgentInfo, which the two-argument constructor calls
 * after copyFrom, marks the session read on the server when an offline agent still shows unread
 * messages, and hasUnReadMessage applies the same offline rule locally.
 */
package com.sankuai.xm.imui.session.entity;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;

import java.util.ArrayList;
import java.util.List;

public class UISession extends SessionEntry {
    private AgentInfo agentInfo;
    private String pubId;
    private String lastMsgImageUrl;
    private String pinnedType;
    private long sortTimeStamp;
    private String summary;

    private com.sankuai.xm.im.vcard.entity.VCardInfo mVCardInfo;

    @Override
    public void copyFrom(SessionEntry s) {
        if (s == null) {
            return;
        }
        super.copyFrom(s);
        setSortTimeStamp(getTimeStamp());
        // The pub id is only taken when the source carries a message. Without one the summary and
        // image url become null, as getTimeStamp becomes 0.
        if (s.getIMMessage() != null) {
            setPubId(String.valueOf(s.getIMMessage().getChatId()));
        }
        setSummary(IMUIMsgUtils.getMsgSummary(s.getIMMessage(), IMClient.getInstance().getContext()));
        setLastMsgImageUrl(IMUIMsgUtils.getMsgImageUrl(s.getIMMessage()));
    }

    public boolean hasUnReadMessage() {
        // An offline agent hides unread counts, so this returns false even while getUnRead is
        // still positive.
        if (agentInfo != null && agentInfo.isOffline()) {
            return false;
        }
        return getUnRead() > 0;
    }

    public void setAgentInfo(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
        // The read request is sent only when all three conditions hold; setting an online agent
        // later does not undo it.
        if (getUnRead() > 0 && agentInfo != null && agentInfo.isOffline()) {
            LogUtil.reportLoganWithTag("UISession", "Agent已下线, 包含未读消息, 设置为已读, agentId = " + agentInfo.agentId);
            setSessionRead();
        }
    }

    /**
     * Sends a one-element list to IMClient.readSessions. The callback only logs, so the caller
     * gets no result, and no local unread count is changed here.
     */
    public void setSessionRead() {
        List<SessionId> sessionIds = new ArrayList<>();
        sessionIds.add(getSessionId());
        IMClient.getInstance().readSessions(sessionIds, new com.sankuai.xm.im.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.reportLoganWithTag("UISession", "readSessionSync onSuccess");
            }

            @Override
            public void onFailure(int code, String reason) {
                LogUtil.reportLoganWithTag("UISession", "readSessionSync onFailure, code = " + code + ", message = " + reason);
            }
        });
    }

    public UISession() {

    }

    public UISession(SessionEntry session, AgentInfo agentInfo) {
        // copyFrom runs first so that setAgentInfo checks unread messages against the state just
        // loaded from the session.
        copyFrom(session);
        setAgentInfo(agentInfo);
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public String getLastMsgImageUrl() {
        return lastMsgImageUrl;
    }

    public String getPinnedType() {
        return pinnedType;
    }

    public String getPubId() {
        return pubId;
    }

    public long getSortTimeStamp() {
        return sortTimeStamp;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns 0 when there is no message, and copyFrom then stores that 0 as the sort time.
     */
    public long getTimeStamp() {
        return getIMMessage() == null ? 0 : getIMMessage().getSts();
    }

    public com.sankuai.xm.im.vcard.entity.VCardInfo getVCardInfo() {
        return mVCardInfo;
    }

    /**
     * Exact, case-sensitive match; a null or any other pinnedType makes both isBottomStick and
     * isTopStick false.
     */
    public boolean isBottomStick() {
        return "bottom".equals(pinnedType);
    }

    public boolean isTopStick() {
        return "top".equals(pinnedType);
    }

    public void setLastMsgImageUrl(String lastMsgImageUrl) {
        this.lastMsgImageUrl = lastMsgImageUrl;
    }

    public void setPinnedType(String pinnedType) {
        this.pinnedType = pinnedType;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public void setSortTimeStamp(long sortTimeStamp) {
        this.sortTimeStamp = sortTimeStamp;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVCardInfo(com.sankuai.xm.im.vcard.entity.VCardInfo vCardInfo) {
        this.mVCardInfo = vCardInfo;
    }
}
