/*
 * Decides whether a caller may receive a location. A registered LocationProxy answers by itself;
 * otherwise the cached location is returned only while "Locate.once" checks as granted.
 */
package com.meituan.android.privacy.locate;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.locate.proxy.LocationProxy;
import com.meituan.android.privacy.locate.proxy.LocationProxyHolder;

public class LocationPermissionHelper {

    public volatile static LocationPermissionHelper instance = null;

    @NonNull
    public static LocationPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (LocationPermissionHelper.class) {
                if (instance == null) {
                    instance = new LocationPermissionHelper();
                }
            }
        }
        return instance;
    }

    public MtLocation getLocation(String businessId) {
        LocationProxy proxy = LocationProxyHolder.getInstance().getProxy();
        // With a proxy, both the cache and the permission check below are skipped.
        if (proxy != null) {
            return proxy.getLocation(businessId);
        }
        MtLocation loc = LocationCacheManager.getInstance().getCachedLocation();
        if (loc == null) {
            return null;
        }
        IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
        // Without a permission guard no location is handed out.
        if (permissionGuard == null) {
            return null;
        }
        // -13: the permission is currently granted
        int result = permissionGuard.checkPermission(null, "Locate.once", "__checkOnly");
        if (result == -13) {
            return loc;
        } else {
            // When permission is not granted the cache is cleared, so later reads also return null
            // until a new location is set.
            LocationCacheManager.getInstance().setCachedLocation(null);
            return null;
        }
    }
}
