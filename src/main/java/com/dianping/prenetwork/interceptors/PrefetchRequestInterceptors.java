/*
 * Supplies request-module interceptors keyed by channel. Each provider name from PrefetchManager
 * gets its own PrefetchRequestModuleInterceptor, and the unkeyed collection is null.
 */
package com.dianping.prenetwork.interceptors;

import androidx.annotation.Keep;

import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.mrn.network.IMRNRequestModuleInterceptor;
import com.meituan.android.mrn.network.IMRNRequestModuleInterceptors;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PrefetchRequestInterceptors implements IMRNRequestModuleInterceptors {
    @Override
    public Collection<IMRNRequestModuleInterceptor> getRequestModuleInterceptors() {
        return null;
    }

    @Override
    public Map<String, IMRNRequestModuleInterceptor> getRequestModuleInterceptorsByChannel() {
        Map<String, IMRNRequestModuleInterceptor> interceptorsMap = new HashMap<>();
        List<String> channelNames = PrefetchManager.getInstance().getProviderNames();
        // A null or empty name list yields an empty map, not null.
        if (channelNames == null || channelNames.size() == 0) {
            return interceptorsMap;
        }

        for (String name : channelNames) {
            // A repeated name overwrites the earlier entry, so each name maps to one interceptor.
            interceptorsMap.put(name, new PrefetchRequestModuleInterceptor());
        }
        return interceptorsMap;
    }
}
