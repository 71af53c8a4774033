package com.sankuai.meituan.player.report.api;

import android.os.Bundle;

import com.sankuai.meituan.player.vodlibrary.PlayerOptions;
import com.sankuai.meituan.player.vodlibrary.VideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The session reporter of a player: the player registers with its options and reports its requests, events and
 * downloads. An implementation is what ReportFactory loads (PlayerReporterProvider).
 */
public interface PlayerReporter extends PlayerTimeReporter {

    void register(Object player, PlayerOptions options);

    void updateOptions(Object player, PlayerOptions options);

    void onPrepare(Object player, String url);

    void onPlay(Object player, String url);

    void onPause(Object player);

    void onSeek(Object player);

    void onRelease(Object player);

    void onPlayEvent(Object player, int event, Bundle param);

    void onVideoInfo(Object player, VideoInfo videoInfo);

    /**
     * Sends one named event with its values to the loaded reporter, the name under MTVOD_REPORTER_EVENT. Does nothing
     * while no reporter is loaded.
     */
    static void report(Object player, String event, Map<String, Object> values) {
        VodReportCallback reporter = ReportFactory.getReporter();
        if (reporter == null) {
            return;
        }
        Map<String, Object> all = new HashMap<>();
        if (values != null) {
            all.putAll(values);
        }
        all.put("MTVOD_REPORTER_EVENT", event);
        reporter.onCustomEvent(player, all, new HashMap<>());
    }
}
