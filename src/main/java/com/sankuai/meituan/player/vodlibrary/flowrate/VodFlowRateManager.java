/*
 * Adds each download's byte count to a running total per player tag, in one of two maps chosen by
 * the background flag; updates synchronize on the single instance.
 */
package com.sankuai.meituan.player.vodlibrary.flowrate;

import com.sankuai.meituan.player.vodlibrary.VideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the bytes the players of each biz tag downloaded, in the foreground and in the background.
 */
public class VodFlowRateManager {

    public static final VodFlowRateManager instance = new VodFlowRateManager();

    public final Map<String, Long> foregroundBytes = new HashMap<>();
    public final Map<String, Long> backgroundBytes = new HashMap<>();

    public static VodFlowRateManager getInstance() {
        return instance;
    }

    public synchronized void updateVideoInfo(VideoInfo videoInfo, String playerTag, boolean background) {
        // Null info and zero or negative byte counts leave the totals unchanged.
        if (videoInfo == null || videoInfo.downloadBytes <= 0) {
            return;
        }
        Map<String, Long> bytes = background ? backgroundBytes : foregroundBytes;
        Long old = bytes.get(playerTag);
        // A new tag starts from 0: two 500-byte foreground downloads leave 1000 under that tag.
        bytes.put(playerTag, (old == null ? 0 : old) + videoInfo.downloadBytes);
    }
}
