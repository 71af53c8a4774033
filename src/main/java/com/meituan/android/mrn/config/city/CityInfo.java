package com.meituan.android.mrn.config.city;

/**
 * A city as the host app's CityControl describes it.
 */
public class CityInfo {
}
