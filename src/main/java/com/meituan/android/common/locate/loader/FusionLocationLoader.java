/*
 * Declares itself a FusionLocationManager.LocationListener without adding any fields or methods.
 */
package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.fusionlocation.FusionLocationManager;

public class FusionLocationLoader implements FusionLocationManager.LocationListener {
}
