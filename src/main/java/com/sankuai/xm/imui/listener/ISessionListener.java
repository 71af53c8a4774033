/*
 * Callback pair to which IMClientListenerImpl forwards batches of changed and deleted sessions.
 */
package com.sankuai.xm.imui.listener;

import com.sankuai.xm.im.session.entry.SessionEntry;

import java.util.List;

public interface ISessionListener {

    /**
     * 会话变更通知
     */
    void onSessionChanged(List<SessionEntry> sessionList);

    /**
     * 会话删除通知
     */
    void onSessionDeleted(List<SessionEntry> sessionList);

}
