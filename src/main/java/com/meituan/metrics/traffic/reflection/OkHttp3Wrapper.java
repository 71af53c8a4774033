package com.meituan.metrics.traffic.reflection;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.traffic.okhttp3.OkHttp3Interceptor;

/**
 * Attaches the OkHttp3 monitoring interceptor to an OkHttpClient.Builder.
 */
public final class OkHttp3Wrapper {

    /**
     * Defaults to OkHttp3Interceptor on first use. A replacement must have a public no-arg
     * constructor and implement WrapperInterceptor.
     */
    private static final String TAG = "OkHttp3Wrapper";
    public static Class interceptorClass;
    public static int failureCount;

    /**
     * Builds an Interceptor using the OkHttp3 API and adds it to the provided
     * OkHttpClient.Builder.
     * The OkHttpClient.Builder will then attach a monitoring interceptor to the
     * OkHttp3 pipeline, allowing us to monitor the request as it happens.
     * Gives up once more than three attempts have failed.
     *
     * @param builder This should be of type OkHttpClient.Builder
     */
    public static void addInterceptor(Object builder) {
        try {
            if (MetricsManager.getInstance().getConfig().isTrafficDisabled()) {
                return;
            }
            if (failureCount > 3) {
                return;
            }
            if (interceptorClass == null) {
                interceptorClass = OkHttp3Interceptor.class;
            }
            WrapperInterceptor interceptor = (WrapperInterceptor) interceptorClass.newInstance();
            interceptor.onWrapper(builder);
        } catch (Exception e) {
            // The first three failures return silently. The fourth is logged, which makes
            // failureCount 4, so later calls stop at the check above.
            if (failureCount++ < 3) {
                return;
            }
            Logger.getLogger().info(TAG, "Could not add an OkHttp3 profiler interceptor during" +
                    " OkHttpClient$Builder construction", e);
        }
    }
}
