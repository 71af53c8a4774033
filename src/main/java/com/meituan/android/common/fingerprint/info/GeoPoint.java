/*
 * Mutable holder for a latitude and longitude, both stored as doubles with no range checks.
 */
package com.meituan.android.common.fingerprint.info;

/**
 * 存储地理位置
 */
public class GeoPoint {

    public double latitude;// 纬度
    public double longitude;// 经度

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
