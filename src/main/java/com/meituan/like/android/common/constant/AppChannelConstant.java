package com.meituan.like.android.common.constant;

/**
 * Channel name strings; match on the values, not the field names, since the Tencent entry's value
 * is yingyongbao.
 */
public class AppChannelConstant {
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
}
