/*
 * A prioritised report task that stores its event fields and, when run, passes them to the
 * ReportDispatcher singleton. For "DDDBundleVisit" and "DDDBundleDownload" events, the constructor
 * also adds an autoCleanABTestKey extra taken from CIPSStrategy for the event's tag.
 */
package com.meituan.met.mercury.load.report;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPSStrategy;
import com.meituan.met.mercury.load.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报事件
 */
public class ReportEvent extends PriorityTask {
    public String category;
    public String eventType;
    public Float value;
    public Map<String, String> extras;

    public ReportEvent(String tag, String group, String category,
                       String eventType, Float value, Map<String, String> extras) {
        this.tag = tag;
        this.group = group;
        this.category = category;
        this.eventType = eventType;
        this.value = value;
        this.extras = extras;

        // Any exception while adding the key is caught and ignored, so construction still
        // completes with the extras as they were.
        try {
            // 访问与下载事件附带自动清理的 AB 测试标识
            if (TextUtils.equals("DDDBundleVisit", eventType)
                    || TextUtils.equals("DDDBundleDownload", eventType)) {
                // A null or empty extras map is replaced by a new one before writing, so an empty
                // map passed in by the caller is not modified.
                if (CollectionUtils.isMapEmpty(extras)) {
                    extras = new HashMap<>();
                    this.extras = extras;
                }
                this.extras.put("autoCleanABTestKey", CIPSStrategy.getAutoCleanABTestKey(this.tag));
            }
        } catch (Exception e) {
            // 不影响正常上报
        }
    }

    @Override
    public void run() {
        // 真正执行任务
        ReportDispatcher.getInstance().report(tag, group, category, eventType, value, extras);
    }
}
