package com.meituan.android.mrn.config;

/**
 * Base of the host app's AppProvider.
 */
public abstract class BaseAppProvider implements AppProvider {
}
