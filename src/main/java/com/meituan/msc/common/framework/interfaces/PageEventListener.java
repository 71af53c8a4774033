/*
 * Adds app-route and first-render callbacks on top of the deprecated event contract, so
 * implementers must also supply its notify method.
 */
package com.meituan.msc.common.framework.interfaces;

import com.meituan.msc.modules.container.PageContainer;

import java.util.HashMap;

public interface PageEventListener extends OnEventListener {
    void onAppRoute(PageContainer page, int pageId, int action, String url);
    void onPageFirstRender(String url, HashMap<String, Object> renderTimeInfo);
}
