package com.meituan.metrics.traffic.reflection;

/**
 * 流量监控拦截器：onWrapper 把自己装到传入的网络库 Builder 上
 */
public interface WrapperInterceptor {
    void onWrapper(Object builder);
}
