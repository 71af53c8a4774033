package com.meituan.android.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.networklog.LoganTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** After the start's syncTime, Logan's clock is the device clock (no time server is reached). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SntpClockTest {

    @Test
    public void loganTimeFollowsTheSyncedClock() {
        long before = System.currentTimeMillis();
        SntpClock.syncTime(RuntimeEnvironment.getApplication());
        long now = LoganTime.currentTime();
        long after = System.currentTimeMillis();
        assertTrue(now >= before && now <= after);
        assertEquals(LoganTime.formatDate(now), LoganTime.getTodayString());
        assertTrue(LoganTime.getTodayStartTime() <= now && now - LoganTime.getTodayStartTime() < 24L * 3600 * 1000);
    }
}
