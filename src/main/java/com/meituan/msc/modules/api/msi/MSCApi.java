/*
 * Gives MSI API classes access to the container that called them. The dispatcher hands over the
 * API context, and the engine runtime, its modules, the app id and the pages are all looked up
 * through that container. When the context is not an ActivityLifecycleHandler, every lookup gives
 * null, or -1 for the page index. Results go back through the ApiBean's success and error
 * callbacks.
 */
package com.meituan.msc.modules.api.msi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.msc.modules.container.ActivityLifecycleHandler;
import com.meituan.msc.modules.engine.EngineRuntime;
import com.meituan.msc.modules.page.Page;
import com.meituan.msc.modules.page.PageManager;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.context.ApiContext;
import com.meituan.msi.dispather.MsiDispatcher;

/**
 * Base of MSC's own MSI APIs: they reach the engine and pages of the container that called them.
 */
public abstract class MSCApi implements IMsiApi, MsiDispatcher.ContainerAware {
    public ActivityLifecycleHandler container;

    @Override
    public void attachContainer(ApiContext apiContext) {
        // Replaces any earlier container, and a context of another type clears it to null.
        container = apiContext instanceof ActivityLifecycleHandler ? (ActivityLifecycleHandler) apiContext : null;
    }

    public EngineRuntime getRuntime() {
        return container == null || container.getEngine() == null ? null : container.getEngine().getRuntime();
    }

    public <T> T getModule(Class<T> moduleClass) {
        EngineRuntime runtime = getRuntime();
        return runtime == null ? null : runtime.getModule(moduleClass);
    }

    public String getAppId() {
        return container == null ? null : container.getAppId();
    }

    /**
     * The page a call names with "pageId" in its params; without one, the top page.
     */
    public int getPageIndex(ApiBean api) {
        JsonElement args = api.request == null ? null : api.request.args;
        if (args != null && args.isJsonObject()) {
            JsonObject object = args.getAsJsonObject();
            // Only a primitive is read, so an object or array under pageId falls through to the
            // top page.
            if (object.has("pageId") && object.get("pageId").isJsonPrimitive()) {
                return object.get("pageId").getAsInt();
            }
        }
        PageManager pageManager = container == null ? null : container.getPageManager();
        Page top = pageManager == null ? null : pageManager.getTopPage();
        // Gives -1 when there is no container, no page manager or no top page.
        return top == null ? -1 : top.getId();
    }

    public Page getPage(int pageId) {
        PageManager pageManager = container == null ? null : container.getPageManager();
        return pageManager == null ? null : pageManager.getPage(pageId);
    }

    public void success(ApiBean api) {
        api.onSuccess(EmptyResponse.INSTANCE);
    }

    public void failPageNotFound(ApiBean api, int pageId) {
        // Reports code 500 with the id, e.g. "page not found, pageId: 7".
        api.onError(500, "page not found, pageId: " + pageId);
    }
}
