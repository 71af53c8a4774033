package com.sankuai.meituan.player.report.api;

import java.util.Map;

/**
 * Settings of the reporter, set from VodGlobalConfig when a player is built.
 */
public class ReportConfig {
    public static volatile boolean useSyncDebugInfo;
    public static volatile Map<String, Object> reportExtra;
}
