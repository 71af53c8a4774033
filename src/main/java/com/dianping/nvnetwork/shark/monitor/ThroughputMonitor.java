/*
 * Estimates downstream throughput from the app's received-byte counter while several requests are
 * in flight. Each request is a TimedKey in a list, matched by id only: onSend adds it, touch
 * refreshes it, and onReceive removes it. Once the list holds minSamples entries, updateSampling
 * opens a window by recording the current time and byte count. On each receive,
 * calculateThroughput turns the bytes since then into kbps and reports the result to
 * BgURLDetailTrafficTrace. Every entry point first calls evictExpired, which drops entries older
 * than 3000 ms and resets the window whenever it drops one.
 */
package com.dianping.nvnetwork.shark.monitor;

import android.net.TrafficStats;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.shark.SharkClock;
import com.dianping.nvnetwork.util.NetLogger;
import com.dianping.nvtunnelkit.utils.TrafficUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ThroughputMonitor {

    /**
     * Equality and hash use only the key, so list lookups and removals find an entry whatever its
     * timestamp; timeMillis is the last send or touch time and is what the TTL checks.
     */
    public static class TimedKey {
        public String key;
        public long timeMillis;

        public TimedKey(@NonNull String key) {
            this.key = key;
            timeMillis = now();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof TimedKey) {
                return key.equals(((TimedKey) obj).key);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }

    /**
     * If more than this many requests are in flight, trimSamples clears them all and closes the
     * window.
     */
    private static final int MAX_IN_FLIGHT = 128;

    /**
     * Upper bound for minSamples, both when it is computed and when it is expanded.
     */
    private static final int IMMEDIATE_MIN_SAMPLES = 5;
    private static final int IN_FLIGHT_TTL_MS = 3000;

    public static long now() {
        return currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return SharkClock.currentTimeMillis();
    }

    /**
     * Shared state: samples is the in-flight list, startTimeMillis and startBytes mark the open
     * window (0 means none), and baselineTimeMillis is set by clearAll.
     */
    public List<TimedKey> samples = new LinkedList<>();
    public long startTimeMillis;
    public long startBytes;
    public long baselineTimeMillis;
    public int minSamples = computeMinSamples();
    public long lastCleanupMillis;

    /**
     * Moves a known request to the end of the list with a fresh timestamp; an unknown id is not
     * added.
     */
    public void touch(@NonNull String requestId) {
        TimedKey key = new TimedKey(requestId);
        evictExpired(key);
        if (samples.remove(key)) {
            samples.add(key);
            key.timeMillis = currentTimeMillis();
        }
    }

    public void onSend(@NonNull String requestId, long sendTimeMillis) {
        // A send stamped before the clearAll baseline discards the window and is not tracked.
        if (sendTimeMillis < baselineTimeMillis) {
            reset();
            return;
        }
        TimedKey key = new TimedKey(requestId);
        evictExpired(key);
        if (!samples.contains(key)) {
            samples.add(key);
            key.timeMillis = currentTimeMillis();
            trimSamples();
        }
        updateSampling();
    }

    public void onReceive(@NonNull String requestId) {
        TimedKey key = new TimedKey(requestId);
        evictExpired(key);

        // Throughput is measured before the finishing request leaves the list, so that request
        // still counts toward minSamples; after a report the window restarts at once if enough
        // requests remain.
        double downstreamKbps = calculateThroughput();
        if (downstreamKbps > 0) {
            BgURLDetailTrafficTrace.getInstance().reportDownstreamKbps(downstreamKbps);
            NetLogger.log("ThroughputCalculate", "downstreamKbps = " + downstreamKbps + " Kbps");
            reset();
            updateSampling();
        }
        // When a tracked request finishes and fewer than minSamples are left, the window is
        // dropped; an untracked id only tries to open a window.
        if (samples.remove(key)) {
            if (samples.size() < minSamples) {
                reset();
            }
        } else {
            updateSampling();
        }
    }

    /**
     * Returns 0 unless a window is open, enough requests are in flight, time has passed and at
     * least getMinBytes arrived. Bytes times 8 over milliseconds gives kilobits per second, e.g.
     * 60000 bytes in 400 ms gives 480000 / 400 = 1200, rounded up to 1200 kbps.
     */
    public final double calculateThroughput() {
        if (startTimeMillis <= 0) {
            return 0;
        }
        if (samples.size() < minSamples) {
            return 0;
        }

        long timeSpent = currentTimeMillis() - startTimeMillis;
        if (timeSpent <= 0) {
            return 0;
        }

        long bytes = currentRxBytes() - startBytes;
        NetLogger.log("ThroughputCalculate", "bytesReceived = " + bytes);
        if (bytes < getMinBytes()) {
            return 0;
        }
        double kbps = bytes * 8L * 1.0 / timeSpent;
        // Besides closing the window, this clears every tracked request.
        if (kbps < 1.5) {
            // 吞吐异常
            samples.clear();
            reset();
            return 0;
        }
        return Math.ceil(kbps);
    }

    public void clearAll() {
        samples.clear();
        reset();
        baselineTimeMillis = currentTimeMillis();
    }

    public final void reset() {
        startTimeMillis = 0;
        startBytes = 0;
        resetMinSamples();
    }

    /**
     * While a window is open, this only raises minSamples toward the current in-flight count.
     * Otherwise it opens a window once minSamples requests are in flight.
     */
    public final void updateSampling() {
        if (startTimeMillis > 0) {
            expandMinSamples();
            return;
        }
        if (samples.size() < minSamples) {
            return;
        }
        startTimeMillis = currentTimeMillis();
        startBytes = currentRxBytes();
    }

    /**
     * Clamps the configured count to 1..5, e.g. 0 gives 1 and 8 gives 5.
     */
    public final int computeMinSamples() {
        return Math.min(Math.max(BackgroundTaskExecutor.getInstance().getMinSampleCount(), 1),
                IMMEDIATE_MIN_SAMPLES);
    }

    /**
     * The computed minimum is applied only when fewer requests than it are in flight; otherwise an
     * expanded minSamples is kept.
     */
    public final void resetMinSamples() {
        final int min = computeMinSamples();
        if (samples.size() < min) {
            minSamples = min;
        }
    }

    /**
     * For example, a minSamples of 2 with 4 in flight becomes 4, and with 7 in flight it is capped
     * at 5.
     */
    public final void expandMinSamples() {
        minSamples = Math.max(minSamples, samples.size());
        minSamples = Math.min(minSamples, IMMEDIATE_MIN_SAMPLES);
    }

    public final void trimSamples() {
        if (samples.size() > MAX_IN_FLIGHT) {
            samples.clear();
            reset();
        }
    }

    /**
     * Uses the per-UID counter first and falls back to TrafficUtils when that value is not
     * positive or the call throws.
     */
    public final long currentRxBytes() {
        long bytes;
        try {
            bytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            if (bytes <= 0) {
                bytes = TrafficUtils.getRxBytes();
            }
        } catch (Throwable ignored) {
            bytes = TrafficUtils.getRxBytes();
        }

        return bytes;
    }

    // Drops entries older than the TTL; the full sweep runs at most every half TTL.
    public final void evictExpired(@NonNull TimedKey key) {
        // The key's own entry is checked on every call. Because lastCleanupMillis starts at 0, the
        // first non-empty call always sweeps, and later sweeps need more than 1500 ms between
        // them; all ages are measured from this one time.
        final long time = currentTimeMillis();
        int evict = 0;
        int index = samples.indexOf(key);
        if (index >= 0) {
            long timeSpent = time - samples.get(index).timeMillis;
            if (timeSpent > IN_FLIGHT_TTL_MS) {
                samples.remove(index);
                evict = 1;
            }
        }

        if (time - lastCleanupMillis > IN_FLIGHT_TTL_MS / 2
                && !samples.isEmpty()) {
            lastCleanupMillis = currentTimeMillis();
            List<TimedKey> l = new ArrayList<>(2);
            for (TimedKey k : samples) {
                if (k == null) {
                    continue;
                }
                long timeSpent = time - k.timeMillis;
                if (timeSpent > IN_FLIGHT_TTL_MS) {
                    l.add(k);
                    evict++;
                }
            }
            samples.removeAll(l);
        }

        if (evict > 0) {
            reset();
        }
    }

    public final int getMinBytes() {
        return BackgroundTaskExecutor.getInstance().getMinThroughputBytes();
    }
}
