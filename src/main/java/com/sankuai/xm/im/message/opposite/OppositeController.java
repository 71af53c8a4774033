/*
 * Covers read receipts in peer chats by passing 1 to the OppositeMessageHandler constructor.
 * Incoming messages are ignored here, and notifyChanged passes a change on to the listeners filed
 * under the session's channel.
 */
package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * Read state of the account's messages in peer chats (the peer's receipts).
 */
public class OppositeController extends OppositeMessageHandler {

    /**
     * The peer's read state changed: ids still unread and ids now read.
     */
    public interface OnOppositeChangeListener {
        void onOppositeChanged(List<Long> unRead, List<Long> oppositeList);

        void onOppositeConfigChanged();
    }

    public OppositeController() {
        super(1);
    }

    @Override
    public void onMessagesReceived(List<IMMessage> list, boolean isOffline) {
    }

    public void notifyChanged(SessionId sid, final List<Long> unread, final List<Long> read) {
        // Nothing is sent when CollectionUtils reports both lists empty. A change that carries
        // only one of the lists still reaches the listeners, and the lists are passed on as given.
        if (CollectionUtils.isEmpty(unread) && CollectionUtils.isEmpty(read)) {
            return;
        }
        // Listeners are looked up by the channel turned into a string, the same key that
        // SessionId.getFilterKey builds, so only listeners registered for this channel hear the
        // change.
        ServiceManager.getService(ListenerService.class).getListeners(OnOppositeChangeListener.class)
                .forKey(String.valueOf(sid.getChannel())).traverse(new CollectionUtils.Visitor<OnOppositeChangeListener>() {
                    @Override
                    public boolean visit(OnOppositeChangeListener l) {
                        l.onOppositeChanged(unread, read);
                        return false;
                    }
                });
    }
}
