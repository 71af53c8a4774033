/*
 * Lists ten reporting hooks; each takes the player as an untyped Object first, and some add event
 * data such as a tag, action string, two maps, an info code with a Bundle, a state, a data object
 * or a millisecond timestamp.
 */
package com.sankuai.meituan.player.report.api;

import android.os.Bundle;

import java.util.Map;

/**
 * Implemented by the class ReportFactory loads by name. ReportLogger passes the player to
 * onCustomEvent.
 */
public interface VodReportCallback {
    void onTag(Object player, String tag);

    void onEvent(Object player, String action);

    void onCustomEvent(Object player, Map<String, Object> map, Map<String, Object> map2);

    void onPlayerStart(Object player);

    void onPlayerStop(Object player);

    void onPlayerRelease(Object player);

    void onPlayerInfo(Object player, int i, Bundle bundle);

    void onStateChange(Object player, Object state);

    void onPlayerData(Object player, Object data);

    void onTimedEvent(Object player, String key, long timeMillis);
}
