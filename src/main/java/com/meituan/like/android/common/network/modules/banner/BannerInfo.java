/*
 * Read-only holder for one banner's image, link and activity id; nothing in this class sets the
 * fields.
 */
package com.meituan.like.android.common.network.modules.banner;

public class BannerInfo {
    private String bannerImage;

    private String bannerUrl;

    private String activityId;

    public String getActivityId() {
        return activityId;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
