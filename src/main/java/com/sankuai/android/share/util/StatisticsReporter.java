/*
 * Builds one statistics event for the share panel on the shared channel: reportView or reportClick
 * fixes the kind, bid and labels; setCid adds the page id; send writes the event.
 */
package com.sankuai.android.share.util;

import com.meituan.android.common.statistics.Statistics;

import java.util.Map;

/**
 * Reports the share panel's views and clicks to the statistics SDK: reportView/reportClick, then setCid and send.
 */
public final class StatisticsReporter {

    private static final String CHANNEL = "group";

    private final boolean click;
    private final String bid;
    private final Map<String, Object> valLab;
    private String cid;

    private StatisticsReporter(boolean click, String bid, Map<String, Object> valLab) {
        this.click = click;
        this.bid = bid;
        this.valLab = valLab;
    }

    public static StatisticsReporter reportView(String bid, Map<String, Object> valLab) {
        return new StatisticsReporter(false, bid, valLab);
    }

    public static StatisticsReporter reportClick(String bid, Map<String, Object> valLab) {
        return new StatisticsReporter(true, bid, valLab);
    }

    /**
     * Returns this so the call chains into send; an event sent without it carries a null cid.
     */
    public StatisticsReporter setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public void send() {
        // The kind fixed at construction chooses writeModelClick or writeModelView; both get the
        // same arguments.
        if (click) {
            Statistics.getChannel(CHANNEL).writeModelClick(null, bid, valLab, cid);
        } else {
            Statistics.getChannel(CHANNEL).writeModelView(null, bid, valLab, cid);
        }
    }
}
