/*
 * Mirrors six layout resource ids of the share SDK as constants. Each equals the R.layout field of
 * the same name, so callers can pass them wherever a layout id is expected.
 */
package com.sankuai.android.share;

/**
 * Layouts of the share panel.
 */
public final class ShareLayoutRes {

    public static final int share_dialog_fragment = R.layout.share_dialog_fragment;
    public static final int share_permission_dialog = R.layout.share_permission_dialog;
    public static final int share_griditem_base_share = R.layout.share_griditem_base_share;
    public static final int share_deal_template_layout = R.layout.share_deal_template_layout;
    public static final int share_hotel_template_layout = R.layout.share_hotel_template_layout;
    public static final int share_poi_template_layout = R.layout.share_poi_template_layout;

    private ShareLayoutRes() {
    }
}
