package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * Read state of the account's messages in group chats.
 */
public class GroupOppositeController extends OppositeMessageHandler {

    public interface GroupOppositeChangeListener {
        void onOppositeChanged(List<Long> msgIds);

        void onOppositeConfigChanged();
    }

    public GroupOppositeController() {
        super(2);
    }

    @Override
    public void onMessagesReceived(List<IMMessage> list, boolean isOffline) {
    }
}
