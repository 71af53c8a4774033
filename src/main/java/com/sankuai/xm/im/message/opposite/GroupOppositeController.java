/*
 * Covers read state for group chats by passing 2 to the OppositeMessageHandler constructor, and
 * defines the data and listener shapes for it. GroupOppositeInfo carries one message's id, a
 * result code and its read and unread member counts. The listener receives config changes, batches
 * of such infos, and the result code of sending read marks for a list of message ids.
 * onMessagesReceived is empty here, so incoming messages change no group read state through this
 * class.
 */
package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * Read state of the account's messages in group chats: how many members read each message.
 */
public class GroupOppositeController extends OppositeMessageHandler {

    /**
     * The read state of one group message.
     */
    public static class GroupOppositeInfo {
        private long msgId;
        private int resCode;
        private int readCount;
        private int unreadCount;

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public int getResCode() {
            return resCode;
        }

        public void setResCode(int resCode) {
            this.resCode = resCode;
        }

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    public interface OnGroupOppositeChangeListener {
        void onOppositeConfigChanged();

        void onReceiveOppositeInfo(List<GroupOppositeInfo> infos);

        void onSendOppositeRes(int resCode, List<Long> sendOppositeMsgIds);
    }

    public GroupOppositeController() {
        super(2);
    }

    @Override
    public void onMessagesReceived(List<IMMessage> list, boolean isOffline) {
    }
}
