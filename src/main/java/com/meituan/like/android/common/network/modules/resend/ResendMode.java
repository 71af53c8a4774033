/*
 * Holds the list of regenerated message candidates; each ItemMessage carries its text, a selection
 * flag and whether its regeneration succeeded.
 */
package com.meituan.like.android.common.network.modules.resend;

import java.util.List;

public class ResendMode {
    /**
     * 生成消息列表
     */
    private List<ItemMessage> generateMsgList;

    public List<ItemMessage> getGenerateMsgList() {
        return generateMsgList;
    }

    public void setGenerateMsgList(List<ItemMessage> generateMsgList) {
        this.generateMsgList = generateMsgList;
    }

    /**
     * Public mutable fields; both flags default to false until assigned.
     */
    public static class ItemMessage {
        /**
         * 消息内容
         */
        public String content;
        /**
         * 是否被选中
         */
        public boolean isSelected;
        /**
         * 重新生成消息是否成功
         */
        public boolean reGenerateMsgSuccessStatus;
    }
}
