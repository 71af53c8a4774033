package com.meituan.android.mrn.config.city;

/**
 * The host app's city source.
 */
public interface CityControl {

    CityInfo getCity(long id);

    long getLocateCityId();
}
