/*
 * Stamps each extra data object with an increasing "seq" number. Each new value is persisted
 * through StatisticsPrefs by a SequenceResetTask on the BackgroundExecutor. Counting restarts when
 * the reset time is missing or overdue according to AppUtil.checkOverdue. The task also moves
 * resetTime forward, so this builder and the task share resetTime.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import android.content.Context;

import com.meituan.android.common.statistics.BackgroundExecutor;
import com.meituan.android.common.statistics.utils.StatisticsPrefs;
import com.meituan.android.common.unionid.oneid.util.AppUtil;

import org.json.JSONObject;

public final class SequenceNumberBuilder extends BaseDataBuilder {

    public static final class SingletonHolder {

        /**
         * Base class of SequenceResetTask and its persistence work.
         */
        public static SequenceNumberBuilder instance = new SequenceNumberBuilder();
    }
    /**
     * 序列号
     */
    private volatile long sequence = -1;
    /**
     * 重置序列号时间
     */
    private volatile long resetTime = 0;
    /**
     * 已处理过重置的重置时间
     */
    private long handledResetTime = -1L;

    long getResetTime() {
        return this.resetTime;
    }

    void setResetTime(long resetTime) {
        this.resetTime = resetTime;
    }

    /**
     * 重置序列号
     */
    private synchronized void resetSequence() {
        this.sequence = -1;
    }

    /**
     * 获得下一序列号计数
     *
     * @return 下一序列号
     */
    private synchronized long nextSequence() {
        Context context = getContext();

        // The stored reset time is loaded lazily only while the in-memory value is still 0. If the
        // stored value is also 0, the reset branch below applies.
        if (this.resetTime == 0L) {
            this.resetTime = StatisticsPrefs.getInstance(context).getResetTime();
        }

        // With no stored reset time or an overdue one, counting restarts once per reset time: -1 plus 1 gives 0.
        // Otherwise the persisted value is loaded once, e.g. a stored 41 makes this call return
        // 42.
        if (((this.resetTime == 0L) || (AppUtil.checkOverdue(this.resetTime)))
                && (this.resetTime != this.handledResetTime)) {
            resetSequence();
            this.handledResetTime = this.resetTime;
        } else if (this.sequence == -1L) {
            this.sequence = StatisticsPrefs.getInstance(getContext()).getSequence();
        }

        this.sequence += 1L;

        // The value is persisted off the calling thread. Until the task moves resetTime forward,
        // handledResetTime stops later calls from resetting again.
        BackgroundExecutor.getInstance().execute(new SequenceResetTask(this, sequence));

        return this.sequence;
    }

    @Override
    public final boolean checkIfNeedReport() {
        return mNeedReport;
    }

    @Override
    public final JSONObject onProcessData(JSONObject data, JSONObject extraData, JSONObject otherData, long timestamp) {
        JSONObject innerData = extraData;
        if (innerData == null) {
            return null;
        }

        try {
            // If nextSequence throws, the data is still returned, just without "seq".
            innerData.put("seq", nextSequence());
        } catch (Exception ignored) {
        }
        return innerData;
    }
}
