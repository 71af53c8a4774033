package com.sankuai.android.share.util;

/**
 * Whether the share panel is on screen.
 */
public final class ShareVisibilityState {

    public static volatile boolean isShowing;

    private ShareVisibilityState() {
    }
}
