/*
 * Holds fixed int constants, named like string and resource entries, for code in the integration
 * package to reference.
 */
package com.sankuai.xm.integration;

/**
 * Every field is static final with a literal value, so javac copies each value into the classes
 * that use it, and changing a value here only reaches those classes when they are recompiled.
 */
public final class ResourceIds {
  /**
   * Values rise in declaration order and no two are equal; several runs are consecutive, such as
   * the first eight entries.
   */
  public static final int abc_action_bar_home_description = 2131886100;
  public static final int abc_action_bar_up_description = 2131886101;
  public static final int abc_action_menu_overflow_description = 2131886102;
  public static final int abc_action_mode_done = 2131886103;
  public static final int abc_activity_chooser_view_see_all = 2131886104;
  public static final int abc_activitychooserview_choose_application = 2131886105;
  public static final int abc_capital_off = 2131886106;
  public static final int abc_capital_on = 2131886107;
  public static final int abc_search_hint = 2131886118;
  public static final int abc_searchview_description_clear = 2131886119;
  public static final int abc_searchview_description_query = 2131886120;
  public static final int abc_searchview_description_search = 2131886121;
  public static final int abc_searchview_description_submit = 2131886122;
  public static final int abc_searchview_description_voice = 2131886123;
  public static final int abc_shareactionprovider_share_with = 2131886124;
  public static final int abc_shareactionprovider_share_with_application = 2131886125;
  public static final int abc_toolbar_collapse_description = 2131886126;
  /**
   * Entries without the abc_ or xm_sdk_ prefix sit between those two groups, so inserting a new
   * name means keeping the ascending order of values by hand.
   */
  public static final int app_name = 2131886134;
  public static final int appbar_scrolling_view_behavior = 2131886135;
  public static final int bottom_sheet_behavior = 2131886138;
  public static final int character_counter_pattern = 2131886159;
  public static final int password_toggle_content_description = 2131886583;
  public static final int path_password_eye = 2131886584;
  public static final int path_password_eye_mask_strike_through = 2131886585;
  public static final int path_password_eye_mask_visible = 2131886586;
  public static final int path_password_strike_through = 2131886587;
  public static final int search_menu_title = 2131886627;
  public static final int status_bar_notification_info_overflow = 2131886717;
  /**
   * The xm_sdk_ group ends the class, and its values have gaps between neighbours rather than
   * forming one unbroken run.
   */
  public static final int xm_sdk_base_btn_cancel = 2131886819;
  public static final int xm_sdk_cmcc = 2131886826;
  public static final int xm_sdk_ctcc = 2131886828;
  public static final int xm_sdk_cucc = 2131886829;
  public static final int xm_sdk_image_pick_no_service = 2131886839;
  public static final int xm_sdk_image_preview_no_service = 2131886840;
  public static final int xm_sdk_location_fail_text = 2131886843;
  public static final int xm_sdk_location_locating_text = 2131886844;
  public static final int xm_sdk_location_no_service = 2131886845;
  public static final int xm_sdk_location_title_text_my_position = 2131886846;
  public static final int xm_sdk_location_title_text_position = 2131886847;
  public static final int xm_sdk_media_pick_no_service = 2131886849;
  public static final int xm_sdk_smiley_default_big_emotion_name = 2131886891;
}
