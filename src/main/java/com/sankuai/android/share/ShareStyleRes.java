package com.sankuai.android.share;

/**
 * Styles of the share panel.
 */
public final class ShareStyleRes {

    public static final int share_ShareDialogTheme = R.style.share_ShareDialogTheme;

    private ShareStyleRes() {
    }
}
