/*
 * Holds the channel name strings the app compares against, plus a read-only list of the channels
 * or device brands for which guest mode skips watching the media library for screenshots; adding
 * to or removing from that list throws.
 */
package com.meituan.like.android.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppChannelConstant {
    /**
     * Default channel value; neither it nor the Tencent channel is in the no-listen list below.
     */
    public static final String APP_CHANNEL_DEFAULT = "meituan";
    // 华为
    public static final String APP_CHANNEL_HUAWEI = "huawei";
    // 小米
    public static final String APP_CHANNEL_XIAOMI = "xiaomi";
    // vivo
    public static final String APP_CHANNEL_VIVO = "vivo";
    // oppo
    public static final String APP_CHANNEL_OPPO = "oppo";
    // 荣耀
    public static final String APP_CHANNEL_HONOR = "honor";
    // 腾讯
    public static final String APP_CHANNEL_TENCENT = "yingyongbao";

    // 游客态不监听媒体库变化（截屏）的渠道或设备品牌
    public static final List<String> NO_LISTEN_MEDIA_CHANGE_CHANNELS = Collections.unmodifiableList(Arrays.asList(
            APP_CHANNEL_HUAWEI, APP_CHANNEL_HONOR, APP_CHANNEL_XIAOMI, APP_CHANNEL_VIVO, APP_CHANNEL_OPPO));
}
