/*
 * Samples CPU load as a delta since the previous call, keeping the last sample in static fields
 * shared by all callers. Each method is synchronized so a sample's fields update together. The
 * first call only sets the baseline and returns 0.
 */
package com.sankuai.meituan.mtliveqos.utils;

import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU use in percent since the previous call: the app's from its own CPU time, the system's from /proc/stat (-1 where
 * the system does not let apps read it).
 */
public class CpuUsage {

    public static long lastAppCpuMs = -1;
    public static long lastAppWallMs;
    public static long lastSysTotal = -1;
    public static long lastSysIdle;

    public static synchronized float getAppCpuUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        float usage = 0f;
        if (lastAppCpuMs >= 0 && wall > lastAppWallMs) {
            // Example: 200 ms of CPU over 1000 ms of wall time on 4 cores gives 100*200/1000/4 = 5
            // percent.
            usage = 100f * (cpu - lastAppCpuMs) / (wall - lastAppWallMs) / Runtime.getRuntime().availableProcessors();
        }
        lastAppCpuMs = cpu;
        lastAppWallMs = wall;
        return usage;
    }

    public static synchronized float getSystemCpuUsage() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            // Index 4 of the aggregate cpu line is the idle time; total sums every column after
            // the label.
            long idle = Long.parseLong(parts[4]);
            float usage = 0f;
            if (lastSysTotal >= 0 && total > lastSysTotal) {
                usage = 100f * (1f - (float) (idle - lastSysIdle) / (total - lastSysTotal));
            }
            lastSysTotal = total;
            lastSysIdle = idle;
            return usage;
        } catch (Throwable e) {
            // Any failure, such as an unreadable /proc/stat, yields -1 and keeps the previous
            // baseline.
            return -1f;
        }
    }
}
