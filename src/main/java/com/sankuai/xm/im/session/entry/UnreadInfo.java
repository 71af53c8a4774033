/*
 * Pairs a session with its unread count; both values are fixed by the constructor, since there are
 * no setters.
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.session.SessionId;

/**
 * Unread count of one session.
 */
public class UnreadInfo {
    private SessionId sessionId;
    private int unread;

    public UnreadInfo(SessionId sessionId, int unread) {
        this.sessionId = sessionId;
        this.unread = unread;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public int getUnread() {
        return unread;
    }
}
