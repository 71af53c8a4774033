/*
 * Holds two mutable static boolean switches, both false by default.
 */
package com.sankuai.meituan.player.report.api;

/**
 * 播放统计开关
 */
public class ReportFlags {
    public static boolean reportEnabled = false;
    public static boolean logEnabled = false;
}
