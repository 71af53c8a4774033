/*
 * Holds one named int constant per field, declared so that values rise strictly from action0 to
 * wrap_content and never repeat. Every field except oauth_page_progressbar has a constant
 * initializer, so javac copies its value into reading code; oauth_page_progressbar is a blank
 * final that the static block fills when the class initializes, and reads of it go through this
 * class. The six upper-case fields at the end use lower values than the rest. No value here
 * overlaps StringIds, whose values all lie above 2131886000.
 */
package com.sankuai.meituan.oauth;

/**
 * Declares no constructor, so Java supplies a public no-argument one; an instance has no state of
 * its own, since every member is static.
 */
public final class ViewIds {
    /**
     * Sorting all fields by name in character-code order gives the same sequence as sorting them
     * by value: upper-case names sort first and hold the lowest values, with ALT at 2131296256,
     * and wrap_content ends both orders at 2131297570. From here to wrap_content the declaration
     * order follows that sequence exactly.
     */
    public static final int action0                          = 2131296317;
    /**
     * The twenty fields from action_bar to add take consecutive values, 2131296321 to 2131296340,
     * one apart in name order.
     */
    public static final int action_bar                       = 2131296321;
    public static final int action_bar_activity_content      = 2131296322;
    public static final int action_bar_container             = 2131296323;
    public static final int action_bar_root                  = 2131296324;
    public static final int action_bar_spinner               = 2131296325;
    public static final int action_bar_subtitle              = 2131296326;
    public static final int action_bar_title                 = 2131296327;
    public static final int action_container                 = 2131296328;
    public static final int action_context_bar               = 2131296329;
    public static final int action_divider                   = 2131296330;
    public static final int action_image                     = 2131296331;
    public static final int action_menu_divider              = 2131296332;
    public static final int action_menu_presenter            = 2131296333;
    public static final int action_mode_bar                  = 2131296334;
    public static final int action_mode_bar_stub             = 2131296335;
    public static final int action_mode_close_button         = 2131296336;
    public static final int action_text                      = 2131296337;
    public static final int actions                          = 2131296338;
    public static final int activity_chooser_view_content    = 2131296339;
    public static final int add                              = 2131296340;
    public static final int alertTitle                       = 2131296346;
    public static final int all                              = 2131296348;
    public static final int always                           = 2131296351;
    public static final int async                            = 2131296360;
    public static final int auto                             = 2131296361;
    public static final int beginning                        = 2131296373;
    public static final int blocking                         = 2131296376;
    public static final int bottom                           = 2131296379;
    public static final int buttonPanel                      = 2131296402;
    public static final int cancel_action                    = 2131296413;
    public static final int center                           = 2131296418;
    public static final int center_horizontal                = 2131296421;
    public static final int center_vertical                  = 2131296423;
    public static final int checkbox                         = 2131296433;
    public static final int chronometer                      = 2131296436;
    public static final int clip_horizontal                  = 2131296453;
    public static final int clip_vertical                    = 2131296454;
    public static final int collapseActionView               = 2131296460;
    public static final int container                        = 2131296476;
    public static final int contentPanel                     = 2131296481;
    public static final int coordinator                      = 2131296489;
    public static final int custom                           = 2131296497;
    public static final int customPanel                      = 2131296499;
    public static final int decor_content_parent             = 2131296510;
    public static final int default_activity_button          = 2131296511;
    /**
     * design_bottom_sheet through design_navigation_view also run one apart, from 2131296516 to
     * 2131296520.
     */
    public static final int design_bottom_sheet              = 2131296516;
    public static final int design_menu_item_action_area     = 2131296517;
    public static final int design_menu_item_action_area_stub= 2131296518;
    public static final int design_menu_item_text            = 2131296519;
    public static final int design_navigation_view           = 2131296520;
    public static final int disableHome                      = 2131296526;
    public static final int edit_query                       = 2131296562;
    public static final int end                              = 2131296570;
    public static final int end_padder                       = 2131296572;
    public static final int enterAlways                      = 2131296573;
    public static final int enterAlwaysCollapsed             = 2131296574;
    public static final int exitUntilCollapsed               = 2131296581;
    /**
     * expand_activities_button (2131296604) comes before expanded_menu (2131296605) because the
     * underscore has a lower character code than lower-case e.
     */
    public static final int expand_activities_button         = 2131296604;
    public static final int expanded_menu                    = 2131296605;
    public static final int fill                             = 2131296608;
    public static final int fill_horizontal                  = 2131296609;
    public static final int fill_vertical                    = 2131296610;
    public static final int fixed                            = 2131296620;
    public static final int forever                          = 2131296636;
    public static final int ghost_view                       = 2131296647;
    public static final int home                             = 2131296666;
    public static final int homeAsUp                         = 2131296667;
    public static final int icon                             = 2131296678;
    public static final int icon_group                       = 2131296681;
    public static final int ifRoom                           = 2131296689;
    public static final int image                            = 2131296722;
    public static final int info                             = 2131296736;
    public static final int italic                           = 2131296747;
    public static final int item_touch_helper_previous_elevation = 2131296760;
    public static final int left                             = 2131296834;
    public static final int line1                            = 2131296839;
    public static final int line3                            = 2131296840;
    /**
     * listMode (2131296844) comes before list_item (2131296845) because capital M sorts before the
     * underscore; parentPanel and parent_matrix below follow the same rule.
     */
    public static final int listMode                         = 2131296844;
    public static final int list_item                        = 2131296845;
    public static final int masked                           = 2131296883;
    public static final int media_actions                    = 2131296913;
    public static final int message                          = 2131296920;
    public static final int middle                           = 2131296927;
    public static final int mini                             = 2131296929;
    public static final int multiply                         = 2131296995;
    public static final int navigation_header_container      = 2131297016;
    public static final int never                            = 2131297019;
    public static final int none                             = 2131297026;
    public static final int normal                           = 2131297027;
    public static final int notification_background          = 2131297030;
    public static final int notification_main_column         = 2131297031;
    public static final int notification_main_column_container = 2131297032;
    /**
     * Left without an initializer, so it is not a constant variable: callers read it from this
     * class at run time, which triggers class initialization, and it cannot be a switch case
     * label. Its value 2131297038, set below, still fits the ascending order between
     * notification_main_column_container (2131297032) and parallax (2131297074).
     */
    public static final int oauth_page_progressbar;
    public static final int parallax                         = 2131297074;
    public static final int parentPanel                      = 2131297076;
    public static final int parent_matrix                    = 2131297079;
    public static final int passport_progress_text           = 2131297093;
    public static final int pin                              = 2131297118;
    public static final int progress_circular                = 2131297148;
    public static final int progress_horizontal              = 2131297150;
    public static final int radio                            = 2131297156;
    public static final int right                            = 2131297183;
    public static final int right_icon                       = 2131297185;
    public static final int right_side                       = 2131297186;
    public static final int save_non_transition_alpha        = 2131297206;
    /**
     * screen through scrollable are consecutive, 2131297215 to 2131297220, matching the name order
     * scroll, scrollIndicatorDown, scrollIndicatorUp, scrollView, scrollable, in which upper-case
     * letters sort before lower-case ones.
     */
    public static final int screen                           = 2131297215;
    public static final int scroll                           = 2131297216;
    public static final int scrollIndicatorDown              = 2131297217;
    public static final int scrollIndicatorUp                = 2131297218;
    public static final int scrollView                       = 2131297219;
    public static final int scrollable                       = 2131297220;
    public static final int search_badge                     = 2131297223;
    public static final int search_bar                       = 2131297224;
    public static final int search_button                    = 2131297225;
    public static final int search_close_btn                 = 2131297226;
    public static final int search_edit_frame                = 2131297228;
    public static final int search_go_btn                    = 2131297229;
    public static final int search_mag_icon                  = 2131297232;
    public static final int search_plate                     = 2131297233;
    public static final int search_src_text                  = 2131297234;
    public static final int search_voice_btn                 = 2131297236;
    public static final int select_dialog_listview           = 2131297239;
    public static final int shortcut                         = 2131297261;
    public static final int showCustom                       = 2131297263;
    public static final int showHome                         = 2131297264;
    public static final int showTitle                        = 2131297265;
    public static final int snackbar_action                  = 2131297275;
    public static final int snackbar_text                    = 2131297276;
    public static final int snap                             = 2131297277;
    public static final int spacer                           = 2131297284;
    public static final int split_action_bar                 = 2131297288;
    public static final int src_atop                         = 2131297294;
    public static final int src_in                           = 2131297295;
    public static final int src_over                         = 2131297296;
    public static final int start                            = 2131297299;
    public static final int status_bar_latest_event_content  = 2131297310;
    public static final int submenuarrow                     = 2131297321;
    public static final int submit_area                      = 2131297322;
    public static final int tabMode                          = 2131297326;
    /**
     * text, text2, textSpacerNoButtons and textinput_counter rise in value (2131297341,
     * 2131297342, 2131297344, 2131297355) because, after the shared prefix, an empty suffix, the
     * digit 2, capital S and lower-case i sort in that character-code order.
     */
    public static final int text                             = 2131297341;
    public static final int text2                            = 2131297342;
    public static final int textSpacerNoButtons              = 2131297344;
    public static final int textSpacerNoTitle                = 2131297345;
    public static final int textinput_counter                = 2131297355;
    public static final int textinput_error                  = 2131297356;
    public static final int time                             = 2131297365;
    public static final int title                            = 2131297387;
    /**
     * titleDividerNoCustom (2131297388) comes before title_template (2131297394) because capital D
     * has a lower character code than the underscore.
     */
    public static final int titleDividerNoCustom              = 2131297388;
    public static final int title_template                   = 2131297394;
    public static final int top                              = 2131297406;
    public static final int topPanel                         = 2131297407;
    public static final int touch_outside                    = 2131297412;
    public static final int transition_current_scene         = 2131297417;
    public static final int transition_layout_save           = 2131297419;
    public static final int transition_position              = 2131297421;
    public static final int transition_scene_layoutid_cache  = 2131297422;
    public static final int transition_transform             = 2131297423;
    public static final int uniform                          = 2131297497;
    public static final int up                               = 2131297500;
    public static final int useLogo                          = 2131297507;
    public static final int view_offset_helper               = 2131297529;
    public static final int visible                          = 2131297542;
    public static final int withText                         = 2131297566;
    /**
     * 2131297570 is the highest value in the table, 16,186,077 below Integer.MAX_VALUE.
     */
    public static final int wrap_content                     = 2131297570;
    /**
     * These six upper-case fields are declared last but hold values below action0's 2131296317; by
     * value they run ALT 2131296256, CTRL 2131296259, FUNCTION 2131296260, META 2131296263, SHIFT
     * 2131296266, SYM 2131296270, which is also their alphabetical order.
     */
    public static final int CTRL                             = 2131296259;
    public static final int META                             = 2131296263;
    public static final int SHIFT                            = 2131296266;
    public static final int SYM                              = 2131296270;
    public static final int FUNCTION                         = 2131296260;
    public static final int ALT                              = 2131296256;

    static {
        // Runs once when the class initializes; Java requires the blank final above to be assigned
        // exactly once here, so deleting or repeating this assignment fails to compile. Moving the
        // value into the declaration would make the field a compile-time constant that javac
        // inlines into callers.
        oauth_page_progressbar = 2131297038;
    }
}
