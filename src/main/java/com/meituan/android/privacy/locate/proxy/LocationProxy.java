package com.meituan.android.privacy.locate.proxy;

import com.meituan.android.common.locate.MtLocation;

/**
 * Answers location requests in place of the cached location, per business id.
 */
public interface LocationProxy {
    MtLocation getLocation(String businessId);
}
