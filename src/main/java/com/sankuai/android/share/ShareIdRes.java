package com.sankuai.android.share;

/**
 * View ids of the share panel's layouts.
 */
public final class ShareIdRes {

    public static final int share_layout = R.id.share_layout;
    public static final int share_bg = R.id.share_bg;
    public static final int share_image = R.id.share_image;
    public static final int share_recycle = R.id.share_recycle;
    public static final int share_cancel = R.id.share_cancel;
    public static final int share_title = R.id.share_title;
    public static final int content_ll = R.id.content_ll;
    public static final int poster_panel_title = R.id.poster_panel_title;
    public static final int poster_panel_desc = R.id.poster_panel_desc;
    public static final int poster_panel_content = R.id.poster_panel_content;
    public static final int notOpenView = R.id.notOpenView;
    public static final int openView = R.id.openView;
    public static final int share_poster_image = R.id.share_poster_image;
    public static final int share_name = R.id.share_name;
    public static final int share_shareBubbleTextView = R.id.share_shareBubbleTextView;

    private ShareIdRes() {
    }
}
