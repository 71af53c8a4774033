/*
 * Tests the location helper against the location cache and the shadow application's permission
 * grants. The first test stores a location and reads it back while both location permissions are
 * granted. It then denies fine location and expects a null answer and an emptied cache. The second
 * test installs a processor that shifts latitude and shows that each read runs it on the stored
 * location, while the cache keeps the original object.
 */
package com.meituan.android.privacy.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.singleton.ContextSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cached location is handed out only while location is granted; a denial drops the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationPermissionHelperTest {

    @Test
    public void cachedLocationFollowsTheLocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton context is set before any read, to the same application whose shadow holds
        // the grants below.
        ContextSingleton.init(app);
        MtLocation location = new MtLocation("gps");
        LocationCacheManager.getInstance().setCachedLocation(location);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertSame(location, LocationPermissionHelper.getInstance().getLocation("biz"));

        // Only fine location is denied while coarse stays granted; that alone must give the null
        // answer and drop the cache.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(LocationPermissionHelper.getInstance().getLocation("biz"));
        assertNull(LocationCacheManager.getInstance().cachedLocation);
    }

    @Test
    public void processorWorksOnTheStoredLocationOnEachRead() {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.init(app);
        MtLocation location = new MtLocation("gps");
        location.setLatitude(30);
        LocationCacheManager.getInstance().setCachedLocation(location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationProcessorHolder.processor = loc -> {
            MtLocation shifted = new MtLocation(loc.getProvider());
            shifted.setLatitude(loc.getLatitude() + 0.5);
            return shifted;
        };
        try {
            // Latitude 30 plus the processor's 0.5 gives 30.5; the second read gives 30.5 again,
            // not 31, so the processor's result is never written back.
            assertEquals(30.5, LocationPermissionHelper.getInstance().getLocation("biz").getLatitude(), 0);
            assertEquals(30.5, LocationPermissionHelper.getInstance().getLocation("biz").getLatitude(), 0);
            assertSame(location, LocationCacheManager.getInstance().cachedLocation);
        } finally {
            // The processor is a static field, so it is cleared even when an assertion fails,
            // keeping it from other tests.
            LocationProcessorHolder.processor = null;
        }
    }
}
