/*
 * Holds one optional, globally settable LocationProcessor that LocationCacheManager applies on
 * each cached-location read; null leaves locations unchanged.
 */
package com.meituan.android.privacy.locate;

import com.meituan.android.common.locate.MtLocation;

public class LocationProcessorHolder {

    public interface LocationProcessor {

        MtLocation process(MtLocation loc);
    }

    public static LocationProcessor processor;

    public static LocationProcessor getProcessor() {
        return processor;
    }

}
