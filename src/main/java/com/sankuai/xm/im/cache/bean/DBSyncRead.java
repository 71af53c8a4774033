package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.im.session.SessionId;

/**
 * The account read a session (on another device) up to a time.
 */
public class DBSyncRead {
    private SessionId sessionId;
    private long readTime;

    public DBSyncRead(SessionId sessionId, long readTime) {
        this.sessionId = sessionId;
        this.readTime = readTime;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public long getReadTime() {
        return readTime;
    }
}
