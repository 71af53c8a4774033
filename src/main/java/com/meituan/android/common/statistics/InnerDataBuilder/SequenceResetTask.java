/*
 * Runnable queued by nextSequence. It writes the given sequence value to prefs and, when the
 * builder's reset time is overdue, sets a new reset time of now.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import com.meituan.android.common.statistics.utils.StatisticsPrefs;
import com.meituan.android.common.unionid.oneid.util.AppUtil;

final class SequenceResetTask
        implements Runnable {

    private final long seq;
    /**
     * 外部类引用
     */
    private final SequenceNumberBuilder outer;

    SequenceResetTask(SequenceNumberBuilder outer, long seq) {
        this.outer = outer;
        this.seq = seq;
    }

    @Override
    public final void run() {
        try {
            StatisticsPrefs.getInstance(this.outer.getContext()).setSequence(seq);
            // The new reset time is written both to prefs and to the builder, because the
            // in-memory value is what nextSequence compares with handledResetTime.
            if (AppUtil.checkOverdue(this.outer.getResetTime())) {
                StatisticsPrefs.getInstance(this.outer.getContext()).setResetTime(System.currentTimeMillis());
                this.outer.setResetTime(System.currentTimeMillis());
            }
        } catch (Exception ignored) {
        }
    }
}
