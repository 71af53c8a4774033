package com.sankuai.android.share.bean;

/**
 * What a WeChat mini-program card shows: its image, and the rows of a POI, deal or hotel card.
 */
public class MiniProgramBaseBean {
    public String imageUrl;
    public String addressName;
    public String landMarkName;

    public float poiStar;
    public String poiPerPrice;
    public String poiCategory;
    public String poiPhone;

    public String dealPoiName;
    public String dealGroupName;
    public String dealGroupPrice;
    public String dealMarketPrice;

    public String hotelScore;
    public String hotelDescription;
    public String hotelLevel;
    public String hotelArea;
}
