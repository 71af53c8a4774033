package com.meituan.msc.modules.page;

import com.meituan.msc.modules.api.ApiException2;

/**
 * Every navigation operation may fail with ApiException2, which callers must handle or rethrow.
 */
public interface PageRouter {
    void navigateBackBy(int i2, boolean z, long j2) throws ApiException2;

    void navigateTo(String str, Integer num, long j2) throws ApiException2;

    void reLaunch(String str, long j2) throws ApiException2;

    void redirectTo(String str, long j2) throws ApiException2;

    void switchTab(String str, long j2) throws ApiException2;
}
