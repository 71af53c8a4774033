/*
 * Mirrors four string resource ids by their R.string names. They are ids, not text, so reading the
 * text needs a Context.
 */
package com.sankuai.android.share;

/**
 * Strings of the share panel.
 */
public final class ShareResourceIds {

    public static final int share_copy_success = R.string.share_copy_success;
    public static final int share_success = R.string.share_success;
    public static final int share_fail = R.string.share_fail;
    public static final int share_mini_program_poi_template_score = R.string.share_mini_program_poi_template_score;

    private ShareResourceIds() {
    }
}
