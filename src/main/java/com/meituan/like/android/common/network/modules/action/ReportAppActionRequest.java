package com.meituan.like.android.common.network.modules.action;

/**
 * App 行为事件上报请求体
 */
public class ReportAppActionRequest {
}
