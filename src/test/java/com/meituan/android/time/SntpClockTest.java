package com.meituan.android.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.networklog.LoganTime;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.privacy.PrivacyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the app's start (which syncs SntpClock): Logan's clock is the device clock (no time server is reached). */
@RunWith(RobolectricTestRunner.class)
public class SntpClockTest {

    @Test
    public void loganTimeFollowsTheSyncedClock() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        long before = System.currentTimeMillis();
        app.startApp(true);
        long now = LoganTime.currentTime();
        long after = System.currentTimeMillis();
        assertTrue(now >= before && now <= after);
        assertEquals(LoganTime.formatDate(now), LoganTime.getTodayString());
        assertTrue(LoganTime.getTodayStartTime() <= now && now - LoganTime.getTodayStartTime() < 24L * 3600 * 1000);
    }
}
