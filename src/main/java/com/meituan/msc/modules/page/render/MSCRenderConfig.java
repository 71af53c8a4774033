package com.meituan.msc.modules.page.render;

/**
 * Switches of the native renderer. They come from the render config ("msc_render_android"), which
 * this app is not sent, so each answers its default: the new behaviours off, reporting on.
 */
public class MSCRenderConfig {
    public static boolean enableLazyLoadItemLayoutParams() {
        return false;
    }

    public static boolean isRenderOptimized() {
        return false;
    }

    public static boolean isRenderReportDisabled() {
        return false;
    }
}
