package com.meituan.android.common.locate.fusionlocation;

/**
 * Fused location: the listeners that take its results.
 */
public class FusionLocationManager {

    /**
     * A listener of fused locations; it has nothing it must implement.
     */
    public interface LocationListener {
    }
}
