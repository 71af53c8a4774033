/*
 * Picks a message bubble's background drawable and a numeric style. getBackgroundResource starts
 * from the left default drawable and overrides it by the Banban flag, the view type and the
 * message's style. getStyle sorts messages by raw type, by sender and by a zero message ID.
 */
package com.sankuai.xm.imui.session.adapter.common.impl;

import com.meituan.like.android.R;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.adapter.common.ICommonStyleAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 消息样式适配器
 */
public class CommonStyleAdapter implements ICommonStyleAdapter {
    @Override
    public int getBackgroundResource(UIMessage uiMessage) {
        // Null messages get the left default drawable.
        int resUid = R.drawable.xm_sdk_chat_msg_bg_left_default;
        if (uiMessage == null) {
            return resUid;
        }

        if (uiMessage.isBanbanMsg()) {
            //please make sure you have this res
            resUid = R.drawable.bg_banban_chat_msg_left_default;
        }
        // View type 12 takes the event background even for Banban messages, replacing the Banban
        // drawable chosen just above.
        if (uiMessage.getMsgViewType() == 12) {
            resUid = R.drawable.bg_event_msg;
        } else {
            // Style 2 picks the right-hand drawable, the Banban one for Banban messages.
            if (uiMessage.getStyle() == 2) {
                if (uiMessage.isBanbanMsg()) {
                    //please make sure you have this res
                    resUid = R.drawable.bg_banban_chat_msg_right_default;
                } else {
                    resUid = R.drawable.xm_sdk_chat_msg_bg_right_default;
                }
            }
        }
        return resUid;
    }

    @Override
    public int getStyle(UIMessage uiMessage) {
        if (uiMessage == null || uiMessage.getRawMsg() == null) {
            return 1;
        }
        // Raw types 12, 14 and 200 get 3 whatever their sender. A message from another user with
        // ID 0 still gets 2.
        int msgType = uiMessage.getRawMsgType();
        if (msgType == 12 ||
                msgType == 14 ||
                msgType == 200) {
            return 3;
        } else if (IMUIMsgUtils.isFromCurrentUser(uiMessage) || uiMessage.getMsgID() == 0L) {
            return 2;
        }
        return 1;
    }
}
