package com.meituan.android.mrn.network;

import java.util.Collection;
import java.util.Map;

/**
 * Registered through ServiceLoader: supplies request module interceptors, for all channels and by
 * channel (business).
 */
public interface IMRNRequestModuleInterceptors {

    Collection<IMRNRequestModuleInterceptor> getRequestModuleInterceptors();

    Map<String, IMRNRequestModuleInterceptor> getRequestModuleInterceptorsByChannel();
}
