package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.MtLocationInfo;

/**
 * 表示一个定位器.
 *
 */
public interface LocationLoader {

    /**
     * 判断当前环境是否支持
     *
     * @return 是否当前环境支持
     */
    boolean isSupported();

    /**
     * Name, provider and city are plain strings. Nothing here limits their values.
     */
    String getName();

    String getProvider();

    /**
     * isUsable judges the given location info, not the loader itself.
     */
    String getCityName();

    /**
     * 判断当前定位器是否有效
     *
     * @return 当前定位器是否有效
     */
    boolean isValid();

    /**
     *
     * @return 定位器来源
     */
    String getSource();

    /**
     * 判断当前系统是否接入该定位器
     *
     * @return 当前系统是否接入该定位器
     */
    boolean isEnabled();

    /**
     * 获取当前定位器的定位频率
     *
     * @return 频率
     */
    long getInterval();

    /**
     * @return 获取当前定位器的定位精度
     */
    float getAccuracy();

    /***
     *
     * @return 最后更新时间
     */
    long getLastUpdateTime();


    /**
     * 判断当前定位是否可用
     *
     * @param locationLoader 定位信息
     * @return 能否使用
     */
    boolean isUsable(MtLocationInfo locationLoader);
}
