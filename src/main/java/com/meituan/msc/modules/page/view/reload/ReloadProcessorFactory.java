/*
 * Picks a reload processor from the page's renderer. A null wrapper yields null, reusable
 * renderers get the silent processor, and others get the notifying one.
 */
package com.meituan.msc.modules.page.view.reload;

import com.meituan.msc.modules.page.view.PageViewWrapper;

public class ReloadProcessorFactory {
    public static ReloadProcessor create(PageViewWrapper pageViewWrapper) {
        if (pageViewWrapper == null) {
            return null;
        }
        if (pageViewWrapper.getRenderer().isReusable()) {
            return new ReusableReloadProcessor(pageViewWrapper);
        } else {
            return new RenderProcessGoneReloadProcessor(pageViewWrapper);
        }
    }
}
