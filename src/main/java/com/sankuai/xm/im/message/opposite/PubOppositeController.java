/*
 * Reports read state in public-account chats to listeners registered per channel.
 * onMessagesReceived scans each batch and, for each message in a public-service category that
 * another account sent, calls notifyChanged with the message's session, its sts as the receive
 * time and 0 as the read time. notifyChanged passes those three values to the
 * PubOppositeChangeListeners found under the session's channel key.
 */
package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.List;

/**
 * Read state of the account's messages in public account chats: a public account that answers has
 * received everything the account sent before, and its receipts tell when it read them.
 */
public class PubOppositeController extends OppositeMessageHandler {

    public interface PubOppositeChangeListener {
        void onOppositeChanged(SessionId sessionId, long receiveTime, long receiveOppositeTime);

        void onOppositeConfigChanged();
    }

    public PubOppositeController() {
        super(3);
    }

    @Override
    public void onMessagesReceived(List<IMMessage> list, boolean isOffline) {
        long uid = IMClient.getInstance().getUid();
        for (IMMessage m : list) {
            // Messages this account sent are skipped, because only an answer from the public
            // account marks what came before it as received. Each qualifying message triggers its
            // own notification, so a batch with three answers notifies three times.
            if (MessageUtils.isPubService(m.getCategory()) && m.getFromUid() != uid) {
                // On this path the read time is always 0; a non-zero read time can only come from
                // other callers of notifyChanged.
                notifyChanged(SessionId.obtain(m), m.getSts(), 0L);
            }
        }
    }

    public void notifyChanged(final SessionId sid, final long receiveTime, final long readTime) {
        ServiceManager.getService(ListenerService.class).getListeners(PubOppositeChangeListener.class)
                .forKey(String.valueOf(sid.getChannel())).traverse(new CollectionUtils.Visitor<PubOppositeChangeListener>() {
                    @Override
                    public boolean visit(PubOppositeChangeListener l) {
                        l.onOppositeChanged(sid, receiveTime, readTime);
                        return false;
                    }
                });
    }
}
