/*
 * Mirrors the share panel's view ids as constants so code can refer to them through this class
 * instead of R. Each constant copies the R.id field of the same name. The class only holds these
 * ids; it neither finds nor inflates any view.
 */
package com.sankuai.android.share;

/**
 * View ids of the share panel's layouts.
 */
public final class ShareIdRes {

    /**
     * Each value is read from the generated R class when this class initializes, so it always
     * equals the R.id field it names. An id removed from the layouts therefore fails the build
     * here, not at run time.
     */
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
    public static final int img_back = R.id.img_back;
    public static final int poi_name = R.id.poi_name;
    public static final int group_name = R.id.group_name;
    public static final int address_name = R.id.address_name;
    public static final int land_market_name = R.id.land_market_name;
    public static final int group_price = R.id.group_price;
    public static final int market_price = R.id.market_price;
    public static final int hotel_score = R.id.hotel_score;
    public static final int hotel_desc = R.id.hotel_desc;
    public static final int hotel_level = R.id.hotel_level;
    public static final int hotel_area = R.id.hotel_area;
    public static final int hotel_address = R.id.hotel_address;
    public static final int hotel_land_market = R.id.hotel_land_market;
    public static final int score_bar = R.id.score_bar;
    public static final int score_text = R.id.score_text;
    public static final int per_price = R.id.per_price;
    public static final int poi_category = R.id.poi_category;
    public static final int poi_address = R.id.poi_address;
    public static final int poi_tel = R.id.poi_tel;
    public static final int poi_land_market = R.id.poi_land_market;

    /**
     * Private, so the class stays a holder of constants and is never instantiated.
     */
    private ShareIdRes() {
    }
}
