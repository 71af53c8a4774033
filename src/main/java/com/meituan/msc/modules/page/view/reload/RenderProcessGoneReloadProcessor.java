/*
 * Reload processor that tells the app's registered event handlers about the gone renderer and
 * sends two reporter events. It sends one event when the page is rebuilt and one when the reload
 * has been handled. Handlers are loaded per app id on each notify, and each one receives params
 * merged with the renderer reporter's common tags.
 */
package com.meituan.msc.modules.page.view.reload;

import com.meituan.msc.common.lib.EventHandler;
import com.meituan.msc.common.lib.MiniProgramType;
import com.meituan.msc.common.utils.MapUtils;
import com.meituan.msc.modules.engine.MSCHornRollbackConfig;
import com.meituan.msc.modules.page.render.BaseRenderer;
import com.meituan.msc.modules.page.view.PageViewWrapper;
import com.meituan.msc.modules.reporter.CommonTags;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenderProcessGoneReloadProcessor extends ReloadProcessor {
    public RenderProcessGoneReloadProcessor(PageViewWrapper pageViewWrapper) {
        super(pageViewWrapper);
    }

    @Override
    public void notifyGone(Map<String, Object> params) {
        // A rollback config switch turns off handler notification entirely. Reporting still
        // happens.
        if (((MSCHornRollbackConfig.Config) MSCHornRollbackConfig.getInstance().getConfig()).disableNotifyRenderProcessGone) {
            MSCLogger.log("ReloadProcessor", "disableNotifyRenderProcessGone");
            return;
        }
        // Handlers are looked up through the service loader keyed by the engine's app id. A null
        // or empty result ends the notify, and null entries are skipped.
        List<EventHandler> callbacks = ServiceLoader.loadInstances(EventHandler.class, runtime.getAppId());
        if (callbacks == null || callbacks.isEmpty()) {
            MSCLogger.log("ReloadProcessor", "notifyRenderProcessGone callbacks empty");
            return;
        }
        for (EventHandler callback : callbacks) {
            if (callback == null) {
                MSCLogger.log("ReloadProcessor", "notifyRenderProcessGone callback is null");
                continue;
            }
            Map<String, Object> logParams = new HashMap<>();
            // The reporter's common tags are fetched again for each handler.
            CommonTags report = renderer.getReporter() != null ? renderer.getReporter().getCommonTags() : null;
            if (report != null) {
                logParams = MapUtils.merge(report.getTags(), params);
            }
            MSCLogger.log("ReloadProcessor", "notifyRenderProcessGone", logParams);
            callback.handle(MiniProgramType.MSC, logParams);
        }
    }

    @Override
    public void reportReloadPage(HashMap<String, Object> params) {
        BaseRenderer renderer = this.renderer;
        if (renderer != null) {
            // Tags come from the params copy taken before the old renderer was released.
            renderer.getReporter().newEvent("msc.render.process.gone.reload.page")
                    .tags(params)
                    .send();
        }
    }

    @Override
    public void reportHandled() {
        BaseRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.getReporter().newEvent("msc.render.process.gone.handled")
                    .tags(reloadParams)
                    .send();
        }
    }
}
