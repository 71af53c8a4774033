/*
 * Keeps the most recent MtLocation in a process-wide singleton. setCachedLocation replaces it, and
 * getCachedLocation returns it through the processor registered in LocationProcessorHolder, if
 * there is one. LocationPermissionHelper reads it and clears it when the location permission is
 * not granted.
 */
package com.meituan.android.privacy.locate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.proxy.LocationCacheProxy;

import java.util.Random;

public class LocationCacheManager implements LocationCacheProxy {
    public volatile static LocationCacheManager instance = null;
    /**
     * volatile so a location set on one thread is seen by readers on other threads.
     */
    public volatile MtLocation cachedLocation;
    public boolean cacheValid = true;
    /**
     * Drawn once per instance, uniformly from 0 up to but not including 300000 milliseconds.
     */
    public long expireOffset = new Random().nextInt(5 * 60 * 1000);

    @NonNull
    public static LocationCacheManager getInstance() {
        if (instance == null) {
            synchronized (LocationCacheManager.class) {
                if (instance == null) {
                    instance = new LocationCacheManager();
                }
            }
        }
        return instance;
    }


    public interface CacheListener {
        void onLocationCachePrepared(@Nullable MtLocation location, boolean isRefresh);
    }



    /**
     * An installed processor's output is returned for each read; the stored location stays as it
     * was set, so each read processes the same location.
     */
    public MtLocation getCachedLocation() {
        LocationProcessorHolder.LocationProcessor processor = LocationProcessorHolder.getProcessor();
        if (processor != null) {
            return processor.process(cachedLocation);
        }
        return cachedLocation;
    }

    public void setCachedLocation(MtLocation cache) {
        this.cachedLocation = cache;
    }
}
