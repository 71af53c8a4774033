/*
 * Applies read times that come from elsewhere to the local sessions. onRead wraps one session and
 * its time in a one-element DBSyncRead list and hands it to a new SyncReadCallback together with
 * this processor. handleSyncReads moves each stored session's read time forward, clears its unread
 * count, saves it, and then notifies once for the whole batch.
 */
package com.sankuai.xm.im.message.syncread;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBSyncRead;
import com.sankuai.xm.im.message.MessageManager;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Read states the account set on other devices: the sessions read there are read here too.
 */
public class SyncReadProcessor {

    public void onRead(SessionId sid, long readTime) {
        List<DBSyncRead> list = new ArrayList<>();
        list.add(new DBSyncRead(sid, readTime));
        new SyncReadCallback(this).onSuccess(list);
    }

    public void handleSyncReads(List<DBSyncRead> reads) {
        if (CollectionUtils.isEmpty(reads)) {
            return;
        }
        List<SessionEntry> changed = new ArrayList<>();
        for (DBSyncRead r : reads) {
            SessionEntry e = DBProxy.getInstance().getSession(r.getSessionId());
            // Only a newer read time wins. With a stored read time of 500, a sync of 400 is
            // ignored, while a sync of 600 sets the time to 600 and the unread count to 0.
            // Sessions that are not in the database are skipped.
            if (e != null && e.getReadTime() < r.getReadTime()) {
                e.setReadTime(r.getReadTime());
                e.setUnRead(0);
                DBProxy.getInstance().saveSession(e);
                changed.add(e);
            }
        }
        // The notification is sent even when no session changed, in which case the array is empty.
        MessageManager.notifySessionChanged(changed.toArray(new SessionEntry[0]));
    }
}
