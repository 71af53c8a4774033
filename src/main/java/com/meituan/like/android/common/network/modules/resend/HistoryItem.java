package com.meituan.like.android.common.network.modules.resend;

/**
 * @description：历史消息UI项的VO
 */
public class HistoryItem {
    /**
     * 消息内容对应的实验id
     */
    public String experimentId;

    /**
     * 消息内容
     */
    public String content;

    /**
     * 是否被选中
     */
    public boolean isSelected;
}
