package com.meituan.msc.modules.page.render;

/**
 * The render report switches of the render reports config, which this app is not sent: each
 * report value is unset (null) and the page-config update report is off.
 */
public class MSCRenderReportsConfig {
    public static boolean isPageConfigUpdateReportEnabled() {
        return false;
    }

    public static Object getReportsQ() {
        return null;
    }

    public static Object getReportsR() {
        return null;
    }

    public static Object getReportsS() {
        return null;
    }

    public static Object getReportsT() {
        return null;
    }

    public static Object getReportsU() {
        return null;
    }

    public static Object getReportsV() {
        return null;
    }

    public static Object getReportsW() {
        return null;
    }

    public static Object getReportsX() {
        return null;
    }
}
