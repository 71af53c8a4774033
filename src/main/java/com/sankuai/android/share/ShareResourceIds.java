package com.sankuai.android.share;

/**
 * Strings of the share panel.
 */
public final class ShareResourceIds {

    public static final int share_copy_success = R.string.share_copy_success;

    private ShareResourceIds() {
    }
}
