package com.sankuai.meituan.player.report.api;

import android.os.Bundle;

import java.util.Map;

/**
 * Implemented by the class ReportFactory loads by name. ReportLogger passes the player as obj to
 * onCustomEvent.
 */
public interface VodReportCallback {
    void onTag(Object obj, String str);

    void onEvent(Object obj, String str);

    void onCustomEvent(Object obj, Map<String, Object> map, Map<String, Object> map2);

    void onPlayerStart(Object obj);

    void onPlayerStop(Object obj);

    void onPlayerRelease(Object obj);

    void onPlayerInfo(Object obj, int i, Bundle bundle);

    void onStateChange(Object obj, Object obj2);

    void onPlayerData(Object obj, Object obj2);

    void onTimedEvent(Object obj, String str, long j);
}
