/*
 * Android string resource IDs kept as int constants and passed to Context.getString and similar
 * calls; each value works only if it matches an ID in the resource table the app is built with.
 */
package com.sankuai.xm.base.util;

/**
 * string资源
 */
public final class StringResources {
    public static final int xm_sdk_cmcc = 0x7f12029c;

    public static final int xm_sdk_ctcc = 0x7f12029e;

    public static final int xm_sdk_cucc = 0x7f12029f;
    public static final int abc_action_bar_home_description = 0x7f120012;
    public static final int abc_action_bar_up_description = 0x7f120013;
    public static final int abc_action_menu_overflow_description = 0x7f120014;
    public static final int abc_action_mode_done = 0x7f120015;
    public static final int abc_activity_chooser_view_see_all = 0x7f120016;
    public static final int abc_activitychooserview_choose_application = 0x7f120017;
    public static final int abc_capital_off = 0x7f120018;
    public static final int abc_capital_on = 0x7f120019;
    public static final int abc_search_hint = 0x7f120024;
    public static final int abc_searchview_description_clear = 0x7f120025;
    public static final int abc_searchview_description_query = 0x7f120026;
    public static final int abc_searchview_description_search = 0x7f120027;
    public static final int abc_searchview_description_submit = 0x7f120028;
    public static final int abc_searchview_description_voice = 0x7f120029;
    public static final int abc_shareactionprovider_share_with = 0x7f12002a;
    public static final int abc_shareactionprovider_share_with_application = 0x7f12002b;
    public static final int abc_toolbar_collapse_description = 0x7f12002c;
    public static final int app_name = 0x7f120031;
    public static final int appbar_scrolling_view_behavior = 0x7f120032;
    public static final int bottom_sheet_behavior = 0x7f120033;
    public static final int character_counter_pattern = 0x7f120042;
    public static final int password_toggle_content_description = 0x7f1201b7;
    public static final int path_password_eye = 0x7f1201b8;
    public static final int path_password_eye_mask_strike_through = 0x7f1201b9;
    public static final int path_password_eye_mask_visible = 0x7f1201ba;
    public static final int path_password_strike_through = 0x7f1201bb;
    public static final int search_menu_title = 0x7f1201df;
    public static final int status_bar_notification_info_overflow = 0x7f120236;
    /**
     * DownToUpSlideDialog.setItems reads this for the cancel row's label; if the ID does not
     * resolve, getString throws Resources.NotFoundException.
     */
    public static final int xm_sdk_base_btn_cancel = 0x7f120295;
}
