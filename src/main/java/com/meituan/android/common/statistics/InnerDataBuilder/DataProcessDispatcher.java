/*
 * Passes statistics report data through a fixed chain of builder singletons, each receiving the
 * same Context and JSON object. There are three entry points: cached entries waiting to be
 * reported, non-immediate events and immediate events. Every step runs inside a try block that
 * swallows exceptions, so one failing builder silently skips every builder or entry after it in
 * that call.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import android.content.Context;

import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.utils.TimeUtils2;

import java.util.List;

import org.json.JSONObject;

public final class DataProcessDispatcher {

    /**
     * 针对上报的数据缓存 进行 数据处理
     *
     * @param ctx 上下文环境
     * @param cacheEntryList 缓存的数据列表
     */
    public static void processCacheList(Context ctx, List<ICacheHandler.CacheEntry> cacheEntryList) {
        // A null or empty list returns before the clock is read, so nothing is processed.
        if (cacheEntryList == null) {
            return;
        }
        if (cacheEntryList.size() == 0) {
            return;
        }
        try {
            // The time is read once, so every cached entry in this batch gets the same timestamp.
            long now = TimeUtils2.now();
            for (ICacheHandler.CacheEntry cacheEntry : cacheEntryList) {
                // Cached entries pass their own stored extra data, while the other two entry
                // points pass null for it.
                ExtraDataBuilder.SingletonHolder.instance.processData(
                        ctx,
                        cacheEntry.getData(),
                        cacheEntry.getExtraData(),
                        now
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 非即时事件数据 进行 数据处理
     *
     * @param ctx 上下文环境
     * @param innerData 用户需要上报的数据
     */
    public static void processAllData(Context ctx, JSONObject innerData) {
        try {
            // Builders run in this order: event, session, device, high flow, then sequence number.
            // Each call reads TimeUtils2.now() again, so the timestamps within one event can
            // differ slightly.
            EventDataBuilder.SingletonHolder.instance.processData(ctx, innerData, null, TimeUtils2.now());

            // process session
            SessionDataBuilder.SingletonHolder.instance.processData(ctx, innerData, null, TimeUtils2.now());

            // process deviceInfo
            DeviceDataBuilder.getInstance().processData(ctx, innerData, null, TimeUtils2.now());

            // process highflow
            HighFlowBuilder.getInstance().processData(ctx, innerData, null, TimeUtils2.now());

            // process sequence number
            SequenceNumberBuilder.SingletonHolder.instance.processData(ctx, innerData, null, TimeUtils2.now());
        } catch (Exception ignored) {
        }
    }

    /**
     * 即时事件数据 进行 数据处理
     *
     * @param ctx 上下文环境
     * @param innerData 用户需要上报的数据
     */
    public static void processImmediateData(Context ctx, JSONObject innerData) {
        try {
            // The report builder runs before the log builder, and a failure in the first one skips
            // the second.
            ReportDataBuilder.SingletonHolder.instance.processData(ctx, innerData, null, TimeUtils2.now());

            LogDataBuilder.SingletonHolder.instance.processData(ctx, innerData, null, TimeUtils2.now());
        } catch (Exception ignored) {
        }
    }
}
