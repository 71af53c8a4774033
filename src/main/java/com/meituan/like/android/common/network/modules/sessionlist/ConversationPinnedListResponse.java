/*
 * One public list field, null until assigned.
 */
package com.meituan.like.android.common.network.modules.sessionlist;

import java.util.List;

/**
 * 置顶会话列表
 */
public class ConversationPinnedListResponse {
    public List<ConversationInfo> list;
}
