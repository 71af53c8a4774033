/*
 * Declares a contract for querying session presents as SessionEntry lists for a peer uid, app id
 * and set of present ids. Listeners register per bizType and get maps from each SessionEntry to
 * its BgBusinessMobileTrafficTrace list, both on receipt and on deletion. A SessionPresentProvider
 * maps one IMMessage to a trace keyed by SessionId.
 */
package com.sankuai.xm.imextra.service.chatpresent;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SessionPresentService {
    List<SessionEntry> querySessionPresents(long peerUid, short appId, Set<String> presentIds);

    void registerListener(short bizType, Listener listener);

    void unregisterListener(short bizType, Listener listener);

    public interface Listener {
        void onReceived(Map<SessionEntry, List<BgBusinessMobileTrafficTrace<SessionEntry>>> map);

        void onDeleted(Map<SessionEntry, List<BgBusinessMobileTrafficTrace<SessionEntry>>> map);
    }

    public interface SessionPresentProvider {
        BgBusinessMobileTrafficTrace<SessionId> getPresenter(IMMessage imMessage);
    }
}
