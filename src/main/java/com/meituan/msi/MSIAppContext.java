/*
 * Keeps the process-wide Context that MSI reads its state from, and answers debug and device
 * questions against it. Until init stores a context, getContext returns null, isInitialized is
 * false and isDebug is false.
 */
package com.meituan.msi;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msi.location.IMsiCityProvider;

/**
 * Process-wide state of MSI: the application context, set once by the "msc.init" task.
 */
public class MSIAppContext {
    /**
     * Volatile so a context stored by init on one thread is seen by readers on others.
     */
    public static volatile Context context;
    public static IMsiCityProvider cityProvider;

    public static final DeviceInfo DEVICE_INFO = new DeviceInfo();

    public static class DeviceInfo {
        public String getUUID() {
            if (MSCEnvHelper.getEnvInfo() != null && MSCEnvHelper.getEnvInfo().getUUID() != null) {
                return MSCEnvHelper.getEnvInfo().getUUID();
            }
            // Empty when the env info or its UUID is null, so callers never get null.
            return "";
        }
    }

    public static synchronized void init(Context appContext) {
        if (appContext != null) {
            // Prefers the application context over the one passed in; a null argument is ignored
            // and leaves any earlier value in place.
            context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        }
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        Context appContext = context;
        // True only for a build whose ApplicationInfo has FLAG_DEBUGGABLE set.
        return appContext != null && appContext.getApplicationInfo() != null
                && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static IMsiCityProvider getCityProvider() {
        // Returned as stored; null until something assigns cityProvider.
        return cityProvider;
    }

    public static DeviceInfo getDeviceInfo() {
        return DEVICE_INFO;
    }
}
