package com.meituan.metrics.traffic.reflection;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.traffic.okhttp.OkHttp2Interceptor;

/**
 * Attaches the OkHttp2 monitoring interceptor to an OkHttp2 client.
 */
public final class OkHttp2Wrapper {

    /**
     * Defaults to OkHttp2Interceptor on first use. A replacement must be set before the first
     * call, have a public no-arg constructor and implement WrapperInterceptor.
     */
    private static final String TAG = "OkHttp2Wrapper";
    public static Class interceptorClass;
    public static int failureCount;

    /**
     * Builds an Interceptor using the OkHttp2 API and adds it to the provided OkHttp2Client
     * Builder. The OkHttp2Client Builder will then attach a monitoring interceptor to the
     * OkHttp2 pipeline, allowing us to monitor the request as it happens.
     * Gives up once more than three attempts have failed.
     *
     * @param builder This should be of type OkHttpClient$Builder
     */
    public static void addInterceptor(Object builder) {
        try {
            // This runs inside the try, so an exception from reading the config also counts toward
            // failureCount.
            if (MetricsManager.getInstance().getConfig().isTrafficDisabled()) {
                return;
            }
            // The count passes 3 only after a fourth caught failure. From then on every call
            // returns without trying.
            if (failureCount > 3) {
                return;
            }
            if (interceptorClass == null) {
                interceptorClass = OkHttp2Interceptor.class;
            }
            WrapperInterceptor interceptor = (WrapperInterceptor) interceptorClass.newInstance();
            interceptor.onWrapper(builder);
        } catch (Exception e) {
            // The first three failures are silent. Only the fourth is logged, and the check above
            // then stops further attempts.
            if (failureCount++ < 3) {
                return;
            }
            Logger.getLogger().info(TAG, "Could not add an OkHttp2 interceptor during OkHttpClient construction", e);
        }
    }
}
