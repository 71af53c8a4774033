package com.meituan.msc.extern;

public interface CityController {
    /**
     * The host's current city id, -1 when unknown.
     */
    long getCityId();
}
