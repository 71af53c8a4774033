/*
 * Reload processor whose notify and report hooks all do nothing. A reload only marks the renderer
 * gone and rebuilds the page, with no handler calls or events.
 */
package com.meituan.msc.modules.page.view.reload;

import com.meituan.msc.modules.page.view.PageViewWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReusableReloadProcessor extends ReloadProcessor {
    public ReusableReloadProcessor(PageViewWrapper pageView) {
        super(pageView);
    }

    @Override
    public void notifyGone(Map<String, Object> params) {
    }

    @Override
    public void reportReloadPage(HashMap<String, Object> params) {
    }

    @Override
    public void reportHandled() {
    }
}
