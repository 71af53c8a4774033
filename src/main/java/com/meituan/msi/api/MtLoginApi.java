package com.meituan.msi.api;

/**
 * Marks the API class that serves the host's login.
 */
public interface MtLoginApi {
}
