/*
 * Starts a time server whose clock runs an hour ahead and stores its address in the clock's
 * preferences before the app starts. It then waits until the app's clock has moved. The clock and
 * LoganTime must both read about an hour ahead of system time.
 */
package com.meituan.android.time;

import static org.junit.Assert.assertTrue;

import com.dianping.networklog.LoganTime;
import com.meituan.android.time.server.SntpServer;
import com.meituan.like.android.common.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the app's start (which syncs SntpClock): a time server's clock set an hour ahead is the clock's time. */
@RunWith(RobolectricTestRunner.class)
public class SntpClockTest {

    @Test
    public void clockAndLoganTimeFollowTheTimeServer() throws Exception {
        long hour = 3_600_000L;
        SntpServer server = new SntpServer(hour);
        try {
            // commit writes synchronously, so the address is stored before the start reads the
            // preferences.
            RuntimeEnvironment.getApplication().getSharedPreferences(SntpClock.PREFS, 0).edit()
                    .putString("server", server.address()).commit();
            AppStart.start();
            // Half an hour is only the wait threshold: an offset of 3,600,000 ms passes it, and an
            // unsynced offset near 0 keeps waiting; the 1000 ms tolerance is checked after.
            AppStart.await(() -> SntpClock.currentTimeMillis() - System.currentTimeMillis() > hour / 2);
            assertTrue(Math.abs(SntpClock.currentTimeMillis() - System.currentTimeMillis() - hour) < 1000);
            assertTrue(Math.abs(LoganTime.currentTime() - System.currentTimeMillis() - hour) < 1000);
        } finally {
            server.stop();
        }
    }
}
