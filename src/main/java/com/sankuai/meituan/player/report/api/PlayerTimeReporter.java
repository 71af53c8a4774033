package com.sankuai.meituan.player.report.api;

/**
 * Records when a step of a player's session happened, under the step's key.
 */
public interface PlayerTimeReporter {
    void recordTime(Object player, String key, long timeMillis);
}
