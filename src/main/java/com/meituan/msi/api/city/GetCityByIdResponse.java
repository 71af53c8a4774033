/*
 * Answer to a city lookup, pairing the numeric city id with its name.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class GetCityByIdResponse {
    public long cityId;
    public String cityName;
}
