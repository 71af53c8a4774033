package com.meituan.msi.location;

/**
 * The host's current city, when the host provides one.
 */
public interface IMsiCityProvider {
    Object getCityInfo();
}
