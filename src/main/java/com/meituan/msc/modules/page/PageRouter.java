/*
 * Routing operations on the page stack: navigateTo, navigateBackBy, redirectTo, reLaunch and
 * switchTab. Each takes a trailing long and may throw ApiException2.
 */
package com.meituan.msc.modules.page;

import com.meituan.msc.modules.api.ApiException2;

public interface PageRouter {
    void navigateBackBy(int delta, boolean z, long j2) throws ApiException2;

    void navigateTo(String url, Integer num, long j2) throws ApiException2;

    void reLaunch(String url, long j2) throws ApiException2;

    void redirectTo(String url, long j2) throws ApiException2;

    void switchTab(String url, long j2) throws ApiException2;
}
