// Stand-in for the region info service (com.meituan.android.regioninfo): values (such as server URLs) that depend
// on the region the app runs in.
package com.meituan.android.regioninfo.serviceinterface;

public interface RegionInfoService {

    /**
     * The value for the key in the current region; "" when the region has none.
     */
    String getValue(String key);
}
