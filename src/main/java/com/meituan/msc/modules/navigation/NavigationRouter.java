/*
 * Page router extended with navigateToPage, which, like the inherited routes, can fail by throwing
 * ApiException2.
 */
package com.meituan.msc.modules.navigation;

import com.meituan.msc.modules.api.ApiException2;
import com.meituan.msc.modules.page.PageRouter;

public interface NavigationRouter extends PageRouter {
    void navigateToPage(String url, Integer num, long j2) throws ApiException2;
}
