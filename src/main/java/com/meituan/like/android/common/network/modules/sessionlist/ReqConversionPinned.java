package com.meituan.like.android.common.network.modules.sessionlist;

/**
 * 会话置顶请求体
 */
public class ReqConversionPinned {
    // 置顶类型
    public String pinnedType;
    // 会话 id
    public String pubId;
}
