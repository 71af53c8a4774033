/*
 * Attaches a Shark monitoring interceptor to the given builder unless traffic monitoring is
 * disabled, creating a fresh interceptor from interceptorClass on each call. Failures are counted
 * in shared static state: the first three are swallowed silently and the fourth is logged. After
 * that failureCount exceeds three, so every later call returns at once.
 */
package com.meituan.metrics.traffic.reflection;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.traffic.shark.SharkRxInterceptor;

/**
 * 将Shark的监控拦截器添加到NVDefaultNetworkService.Builder中
 */
public class SharkWrapper {

    private static final String TAG = "SharkWrapper";
    /**
     * May be set before the first call to use another WrapperInterceptor; while it is null,
     * SharkRxInterceptor is used.
     */
    public static Class interceptorClass;
    public static int failureCount;

    /**
     * 使用Shark的API构建一个拦截器并添加到提供的NVDefaultNetworkService.Builder中
     * 失败超过三次后不再尝试
     *
     * @param builder 这里应该是 NVDefaultNetworkService#$Builder 的类型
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
                interceptorClass = SharkRxInterceptor.class;
            }
            WrapperInterceptor interceptor = (WrapperInterceptor) interceptorClass.newInstance();
            interceptor.onWrapper(builder);
        } catch (Exception e) {
            if (failureCount++ < 3) {
                return;
            }
            Logger.getLogger().info(TAG, "Could not add an interceptor during NVDefaultNetworkService$Builder construction", e);
        }
    }
}
