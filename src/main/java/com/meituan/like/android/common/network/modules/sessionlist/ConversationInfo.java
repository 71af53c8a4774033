/*
 * Two public string fields; the no-argument constructor leaves both null, the other sets them in
 * one step.
 */
package com.meituan.like.android.common.network.modules.sessionlist;

/**
 * 会话置顶信息
 */
public class ConversationInfo {
    // 会话 id
    public String pubId;
    // 置顶类型，如 "top"
    public String pinnedType;

    public ConversationInfo() {
    }

    public ConversationInfo(String pubId, String pinnedType) {
        this.pubId = pubId;
        this.pinnedType = pinnedType;
    }
}
