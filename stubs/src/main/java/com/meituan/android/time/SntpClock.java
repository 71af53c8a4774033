package com.meituan.android.time;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.time.Duration;

/**
 * Stand-in for the maker's network-time SDK. syncTime asks the time server named by the setting "server" ("host:port")
 * in the app's "sntp_clock" SharedPreferences over SNTP, on a background thread, and the clock reads the system time
 * plus the offset from its answer. Without that setting, or before an answer, the clock is the device clock.
 */
public final class SntpClock {

    public static final String PREFS = "sntp_clock";

    private static volatile long sOffsetMillis;

    private SntpClock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + sOffsetMillis;
    }

    public static void syncTime(Context context) {
        final String server = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("server", null);
        if (TextUtils.isEmpty(server)) {
            return;
        }
        Thread sync = new Thread(() -> {
            NTPUDPClient client = new NTPUDPClient();
            client.setDefaultTimeout(Duration.ofSeconds(5));
            try {
                int colon = server.lastIndexOf(':');
                TimeInfo info = client.getTime(InetAddress.getByName(server.substring(0, colon)),
                        Integer.parseInt(server.substring(colon + 1)));
                info.computeDetails();
                if (info.getOffset() != null) {
                    sOffsetMillis = info.getOffset();
                }
            } catch (Exception e) {
                Log.w("SntpClock", "time sync with " + server + " failed", e);
            } finally {
                client.close();
            }
        }, "sntp-sync");
        sync.setDaemon(true);
        sync.start();
    }
}
