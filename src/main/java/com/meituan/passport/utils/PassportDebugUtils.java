/*
 * Defers debug decisions to the first IPassportProvider that ServiceLoader finds under the key
 * "passport.status.debug". Each call does a fresh lookup; nothing is cached.
 */
package com.meituan.passport.utils;

import com.meituan.passport.api.IPassportProvider;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;

public class PassportDebugUtils {

    /**
     * Returns false when the lookup throws, finds no provider, or the first entry is null.
     */
    public static boolean isDebug() {
        boolean isDebug = false;
        List<IPassportProvider> providers = null;
        try {
            providers = ServiceLoader.newInstances(IPassportProvider.class, "passport.status.debug");
        } catch (Exception e) {
            return isDebug;
        }
        if (!CollectionUtils.isEmpty(providers) && providers.size() > 0) {
            IPassportProvider provider = providers.get(0);
            if (provider != null) {
                // the provider's answer is reported
                isDebug = provider.isDebug();
            }
        }
        return isDebug;
    }

    /**
     * Does nothing when no provider is found; whether the throwable is actually thrown is up to
     * the provider.
     */
    public static void throwExceptionIfDebug(Throwable throwable) {
        List<IPassportProvider> providers = null;
        try {
            providers = ServiceLoader.newInstances(IPassportProvider.class, "passport.status.debug");
        } catch (Exception ignored) {
        }
        // A failed lookup leaves providers null, so this check skips the call.
        if (!CollectionUtils.isEmpty(providers) && providers.size() > 0) {
            IPassportProvider provider = providers.get(0);
            if (provider != null) {
                provider.throwExceptionIfDebug(throwable);
            }
        }
    }
}
