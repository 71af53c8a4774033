/*
 * Reloads a page after its renderer is reported gone. reload records the params and tags them with
 * whether the reload runs now or on next show. It then lets the subclass notify and report, and
 * rebuilds at once only if the page is showing and the engine is not destroyed. Otherwise
 * reloadParams stays set, so a later reloadIfStateSet call does the rebuild. clearReloadData ends
 * the pending state.
 */
package com.meituan.msc.modules.page.view.reload;

import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.EngineRendererHost;
import com.meituan.msc.modules.page.render.BaseRenderer;
import com.meituan.msc.modules.page.view.PageViewWrapper;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.HashMap;
import java.util.Map;

public abstract class ReloadProcessor {
    public PageViewWrapper pageView;
    /**
     * Captured at construction. After releasePage this still points to the old renderer, which the
     * report hooks keep using.
     */
    public BaseRenderer renderer;
    public Engine runtime;
    public HashMap<String, Object> reloadParams;

    public ReloadProcessor(PageViewWrapper pageView) {
        this.pageView = pageView;
        this.renderer = pageView.getRenderer();
        this.runtime = pageView.getRuntime();
    }

    /**
     * Detaches the renderer from the page first, so the renderer handed to the engine's renderer
     * host is no longer attached here. It then signals the destroy.
     */
    public final void releasePage() {
        pageView.detachRenderer();
        runtime.getModule(EngineRendererHost.class).addRenderer(renderer);
        runtime.getModule(EngineRendererHost.class).onRendererDestroy();
    }

    /**
     * A second call while params are still pending is logged and dropped as a duplicate. The
     * caller's map itself is stored, and reloadType is added to it directly.
     */
    public void reload(HashMap<String, Object> params) {
        if (isReloadPending()) {
            MSCLogger.log("ReloadProcessor", "already received render process gone, duplicated callback");
            return;
        }
        this.reloadParams = params;
        renderer.setRenderProcessGone(true);
        this.reloadParams.put("reloadType", isReloadImmediate() ? "immediate" : "onNextShow");
        notifyGone(reloadParams);
        MSCLogger.log("ReloadProcessor", "ReloadProcessor#reload", this.reloadParams);

        if (isReloadImmediate() && !runtime.destroyed) {
            reloadIfStateSet();
        }

        reportHandled();
    }

    /**
     * Returns a copy of the pending params taken before any release, or null when nothing is
     * pending. The same copy is what reportReloadPage receives. This method does not clear
     * reloadParams.
     */
    public HashMap<String, Object> reloadIfStateSet() {
        long routeTime = System.currentTimeMillis();
        MSCLogger.log("ReloadProcessor", "ReloadProcessor#reloadIfStateSet", reloadParams, this);
        HashMap<String, Object> reloadParamsCopy = reloadParams != null ? new HashMap<>(reloadParams) : null;
        if (isReloadPending()) {
            // Release the old renderer and load the page again on a fresh one
            MSCLogger.log("ReloadProcessor", "ReloadProcessor#reloadIfStateSet, do release logical start.", reloadParams, this);
            pageView.removeRenderView(renderer.getRenderView());
            pageView.resetState();
            releasePage();
            pageView.getParentPage().setRouteTime(routeTime);
            pageView.getParentPage().resetForReload();
            // The new app page is built from the content URL here, before that URL is cleared
            // further down.
            pageView.setupAppPage(pageView.getParentPage().createAppPage(pageView.getContentUrl(), false, pageView.getParentPage().getPageParams(pageView.getUrl())));
            reportReloadPage(reloadParamsCopy);
            pageView.prepareReload();
            // The URL is read before the wrapper's copy is set to null, so loadPage still receives
            // it. loadPage uses whatever renderer the wrapper returns now, not the released field.
            String originContentUrl = pageView.getContentUrl();
            pageView.setContentUrl(null);
            pageView.getParentPage().setHasLoaded(false);
            pageView.getParentPage().loadPage(pageView.getRenderer(), originContentUrl, routeTime);
            MSCLogger.log("ReloadProcessor", "ReloadProcessor#reloadIfStateSet, do release logical end.", reloadParams, this);
        }

        return reloadParamsCopy;
    }

    public boolean isReloadPending() {
        return reloadParams != null;
    }

    public void clearReloadData() {
        reloadParams = null;
    }

    public abstract void notifyGone(Map<String, Object> params);

    /**
     * A reload is immediate only while the page is showing. Otherwise it waits for the next show.
     */
    public boolean isReloadImmediate() {
        return pageView.isShowing();
    }

    public abstract void reportReloadPage(HashMap<String, Object> params);

    public abstract void reportHandled();
}
