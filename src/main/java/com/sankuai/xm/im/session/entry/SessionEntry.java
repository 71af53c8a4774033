/*
 * Holds one row of the session list as plain mutable state, with no locking, and the session id is
 * the only derived value. getSessionId fills the id lazily from the message and keeps it, and
 * toString goes through that getter. copyFrom takes over every field of another entry by
 * reference, so both entries then share the same SessionId and IMMessage objects. A null source
 * leaves this entry unchanged.
 */
package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

/**
 * One row of the session list: the session's last message, its unread count and its extension.
 */
public class SessionEntry {
    private SessionId sessionId;
    private IMMessage imMessage;
    private int unRead;
    private long cid;
    private String extension;
    private long readTime;

    public void copyFrom(SessionEntry s) {
        if (s == null) {
            return;
        }
        this.sessionId = s.sessionId;
        this.imMessage = s.imMessage;
        this.unRead = s.unRead;
        this.cid = s.cid;
        this.extension = s.extension;
        this.readTime = s.readTime;
    }

    public SessionId getSessionId() {
        // The id is derived only while none is stored, and is then cached. A later setIMMessage
        // therefore does not change the id, but setSessionId(null) lets the next call derive it
        // again.
        if (sessionId == null && imMessage != null) {
            sessionId = SessionId.obtain(imMessage);
        }
        return sessionId;
    }

    public void setSessionId(SessionId sessionId) {
        this.sessionId = sessionId;
    }

    public IMMessage getIMMessage() {
        return imMessage;
    }

    public void setIMMessage(IMMessage imMessage) {
        this.imMessage = imMessage;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    @Override
    public String toString() {
        // Uses the getter rather than the field, so printing an entry whose id is unset but whose
        // message is set also stores the derived id.
        return "SessionEntry{" + getSessionId() + ", unRead=" + unRead + ", msg=" + imMessage + "}";
    }
}
