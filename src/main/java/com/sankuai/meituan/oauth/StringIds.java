/*
 * Holds named int constants in two forms: most have constant initializers, so javac copies their
 * values into any code that reads them, while seven of the eight fields starting with oauth_ are
 * blank finals filled in by the static initializer, so reads of those go through this class at run
 * time. Every value here is distinct and lies between 2131886098 and 2131886646.
 */
package com.sankuai.meituan.oauth;

public final class StringIds {
    /**
     * This first run of values rises from 2131886099 to 2131886646, and the run below starts again
     * at 2131886098, so the two groups interleave by value rather than forming one sorted
     * sequence.
     */
    public static final int abc_action_bar_up_description          = 2131886099;
    public static final int abc_action_menu_overflow_description   = 2131886100;
    public static final int abc_action_mode_done                   = 2131886101;
    public static final int abc_activitychooserview_choose_application = 2131886103;
    public static final int abc_capital_off                        = 2131886104;
    public static final int abc_capital_on                         = 2131886105;
    public static final int abc_searchview_description_voice       = 2131886121;
    public static final int abc_shareactionprovider_share_with     = 2131886122;
    public static final int status_bar_notification_info_overflow  = 2131886646;

    public static final int abc_action_bar_home_description        = 2131886098;
    public static final int abc_activity_chooser_view_see_all      = 2131886102;
    public static final int abc_search_hint                        = 2131886116;
    public static final int abc_searchview_description_clear       = 2131886117;
    public static final int abc_searchview_description_query       = 2131886118;
    public static final int abc_searchview_description_search      = 2131886119;
    public static final int abc_searchview_description_submit      = 2131886120;
    public static final int abc_shareactionprovider_share_with_application = 2131886123;
    public static final int abc_toolbar_collapse_description       = 2131886124;
    public static final int app_name                              = 2131886129;
    public static final int appbar_scrolling_view_behavior        = 2131886130;
    public static final int bottom_sheet_behavior                 = 2131886131;
    public static final int character_counter_pattern             = 2131886146;
    public static final int password_toggle_content_description  = 2131886519;
    public static final int path_password_eye                    = 2131886520;
    public static final int path_password_eye_mask_strike_through = 2131886521;
    public static final int path_password_eye_mask_visible       = 2131886522;
    public static final int path_password_strike_through         = 2131886523;
    public static final int search_menu_title                     = 2131886559;

    /**
     * Declared without an initializer, this field and the six blank finals below are not constant
     * variables: they cannot serve as switch case labels, and the class fails to compile unless
     * the static block assigns each of them exactly once.
     */
    public static final int oauth_login_exception_tip;

    public static final int oauth_login_qq_login_cancel;

    public static final int oauth_login_qq_login_failed;

    public static final int oauth_login_wx_login_cancel;

    public static final int oauth_login_wx_login_failed;

    public static final int oauth_not_install_qq;

    public static final int oauth_not_install_weixin;

    /**
     * Its value 2131886451 falls between oauth_login_exception_tip (2131886450) and
     * oauth_login_qq_login_cancel (2131886452); unlike those, it is inlined into callers at
     * compile time, so changing it means recompiling the code that reads it.
     */
    public static final int oauth_login_loading                   = 2131886451;

    static {
        oauth_login_exception_tip = 2131886450;
        oauth_login_qq_login_cancel = 2131886452;
        oauth_login_qq_login_failed = 2131886453;
        oauth_login_wx_login_cancel = 2131886454;
        oauth_login_wx_login_failed = 2131886455;
        oauth_not_install_qq = 2131886456;
        oauth_not_install_weixin = 2131886457;
    }
}
