/*
 * Estimates the outgoing traffic rate from the device-wide transmitted byte counter in
 * TrafficStats. getSpeed samples getTotalKb, which reads getTxBytesKb, and keeps the last sample
 * time and KB total in fields, so consecutive calls yield KB per second over intervals longer than
 * two seconds.
 */
package com.sankuai.meituan.mtliveqos.utils.network;

import android.net.TrafficStats;

public class TrafficSpeedMonitor {
    public float rxSpeed = 0;
    public long rxPackets = 0;
    public float txSpeed = 0;
    public long txPackets = 0;
    //计算的上行带宽
    public float speed;
    //存储积累的kb
    public float lastTotalKb = 0;
    //标记时间
    public long lastSampleTime = 0;

    /**
     * The first call only records a baseline and returns the stored speed, which is 0 until set.
     * Later calls return the cached value until more than 2000 ms have passed, then scale the KB
     * difference to per second: 300 KB over 3000 ms gives 100.
     */
    public float getSpeed() {
        long sampleTime = System.currentTimeMillis();
        if (lastSampleTime == 0) {
            lastTotalKb = getTotalKb();
            lastSampleTime = sampleTime;
        }
        if (lastSampleTime > 0 && (sampleTime - lastSampleTime > 2 * 1000)) {
            //计算上行带宽
            float totalKb = getTotalKb();
            speed = (totalKb - lastTotalKb) * 1000 / (sampleTime - lastSampleTime);
            lastSampleTime = sampleTime;
            lastTotalKb = totalKb;
        }
        return speed;
    }

    public final float getTxPacketKb() {
        float txPacketKb = 0f;
        // Yields 0 when the per-uid receive counter reports UNSUPPORTED; otherwise the device-wide
        // transmitted packet count is divided by 1024.
        if (TrafficStats.getUidRxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED) {
            txPacketKb = 0;
        } else {
            txPacketKb = (float) TrafficStats.getTotalTxPackets() / 1024;
        }
        return txPacketKb;
    }

    public float getTxBytesKb() {
        float txBytesKb = 0f;
        if (TrafficStats.getUidRxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED) {
            txBytesKb = 0;
        } else {
            txBytesKb = (float) TrafficStats.getTotalTxBytes()/1024;
        }
        return txBytesKb;
    }

    public float getTotalKb() {
        return getTxBytesKb();
    }


}
