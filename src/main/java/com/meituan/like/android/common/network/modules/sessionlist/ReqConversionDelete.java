package com.meituan.like.android.common.network.modules.sessionlist;

/**
 * 删除、重置会话及删除剧情的请求体
 */
public class ReqConversionDelete {
    // 会话 id
    public String pubId;
    // dx 用户 id
    public String dxUserId;
    // 用户 id
    public String userId;
}
