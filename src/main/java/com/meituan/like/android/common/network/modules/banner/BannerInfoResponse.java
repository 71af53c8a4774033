/*
 * Wraps a banner list; getBannerInfos returns the stored list reference, which may be null.
 */
package com.meituan.like.android.common.network.modules.banner;

import java.util.List;

public class BannerInfoResponse {
    private List<BannerInfo> list;

    public List<BannerInfo> getBannerInfos() {
        return list;
    }
}
