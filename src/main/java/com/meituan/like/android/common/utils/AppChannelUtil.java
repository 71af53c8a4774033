/*
 * Answers whether the running build belongs to the given distribution channels, read from the
 * MmpaasParams "build" group, and can also match the device brand; the single-string overloads
 * wrap their argument in a one-element list and delegate to the list versions.
 */
package com.meituan.like.android.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.mmpaas.MmpaasParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配渠道工具类
 */
public class AppChannelUtil {
    /**
     * 判断当前应用是否是指定渠道
     *
     * @param channel 目标渠道
     * @return 当前应用是否属于指定渠道
     */
    public static boolean isChannelApk(String channel) {
        // A null or empty argument returns false before any lookup.
        if (TextUtils.isEmpty(channel)) return false;
        List<String> channels = new ArrayList<>();
        channels.add(channel);
        return isChannelApk(channels);
    }

    /**
     * 检查当前渠道或设备品牌是否匹配
     *
     * @param brand 渠道或厂商
     * @return 是否匹配
     */
    public static boolean isCurrentDeviceMatch(String brand) {
        if (TextUtils.isEmpty(brand)) return false;
        List<String> brands = new ArrayList<>();
        brands.add(brand);
        return isCurrentDeviceMatch(brands);
    }

    /**
     * 检测多个渠道
     *
     * @param channels 目标渠道集合
     * @return 当前应用是否属于其中一个渠道
     */
    public static boolean isChannelApk(List<String> channels) {
        if (channels == null || channels.isEmpty()) return false;
        // When no channel is stored, a built-in default name is used, so the comparison never runs
        // against null; channel matching is exact and case-sensitive.
        String currentChannel = MmpaasParams.INSTANCE.group("build").get("channel", "meituan");
        return channels.contains(currentChannel);
    }

    /**
     * 检测多个渠道或设备品牌
     *
     * @param brands 目标渠道或厂商集合
     * @return 当前渠道或设备品牌是否属于其中之一
     */
    public static boolean isCurrentDeviceMatch(List<String> brands) {
        if (brands == null || brands.isEmpty()) return false;
        String currentChannel = MmpaasParams.INSTANCE.group("build").get("channel", "meituan");
        // A channel match returns at once; otherwise each non-empty entry is compared with
        // Build.BRAND ignoring case, so an entry differing from the brand only in letter case
        // still matches.
        if (brands.contains(currentChannel)) return true;
        //检测设备品牌
        for (String brand : brands) {
            if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
