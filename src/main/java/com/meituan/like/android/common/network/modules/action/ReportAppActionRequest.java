/*
 * Plain body with three public fields that the caller sets directly.
 */
package com.meituan.like.android.common.network.modules.action;

/**
 * App 行为事件上报请求体
 */
public class ReportAppActionRequest {
    public String uuid;
    public String action;
    public long timestamp;
}
