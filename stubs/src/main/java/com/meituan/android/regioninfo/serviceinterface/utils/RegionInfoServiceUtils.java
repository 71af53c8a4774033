// Stand-in for the region info service (com.meituan.android.regioninfo). There is one region here, whose values are
// the settings in the app's "region_info" SharedPreferences (for example "Logan.url", the log upload URL); null
// before the app context is set.
package com.meituan.android.regioninfo.serviceinterface.utils;

import android.content.Context;

import com.meituan.android.regioninfo.serviceinterface.RegionInfoService;
import com.meituan.android.singleton.ContextSingleton;

public final class RegionInfoServiceUtils {

    public static final String PREFS = "region_info";

    private RegionInfoServiceUtils() {
    }

    public static RegionInfoService getService() {
        final Context context = ContextSingleton.getInstance();
        if (context == null) {
            return null;
        }
        return new RegionInfoService() {
            @Override
            public String getValue(String key) {
                return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
            }
        };
    }
}
