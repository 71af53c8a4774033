/*
 * Holds one mini-program's id, config, module list and listener list for the code that launches
 * and shows it. prepare registers the standard modules once, each attached to getRuntime() before
 * it is added; getModule looks modules up by type, and dispatchEvent passes an event to each
 * listener in turn. destroy runs once: every module's onDestroy is called, then modules and
 * listeners are cleared. Subclasses supply the runtime that modules attach to.
 */
package com.meituan.msc.modules.engine;

import android.text.TextUtils;

import com.meituan.msc.modules.apploader.AppLoadParams;
import com.meituan.msc.modules.container.ContainerManager;
import com.meituan.msc.modules.container.ContainerManagerModule;
import com.meituan.msc.modules.core.DeviceEventModule;
import com.meituan.msc.modules.core.FileModule;
import com.meituan.msc.modules.core.FontFaceModule;
import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.manager.EngineEvent;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msc.modules.reporter.MSCReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine of one mini-program: its id, its modules and the containers that show it. There is
 * no JS engine behind it here; calls to JS modules are recorded by EngineRuntime.
 */
public abstract class Engine {
    public interface EngineEventListener {
        void onEngineEvent(EngineEvent<?> event);
    }

    /**
     * The app's settings, as its package declares them.
     */
    public static class AppConfig {
        public String appName;
        public String rootPath;
        public boolean ready;

        public boolean isReady() {
            return ready;
        }

        public String getRootPath() {
            return rootPath;
        }

        public String getAppName() {
            return appName;
        }
    }

    public String appId;
    /**
     * Copy-on-write lists let getModule, dispatchEvent and destroy iterate a snapshot, so
     * registering a module or removing a listener during a loop does not throw.
     */
    public final List<BaseModule> modules = new CopyOnWriteArrayList<>();
    public final List<EngineEventListener> eventListeners = new CopyOnWriteArrayList<>();
    public final AppConfig appConfig = new AppConfig();
    public long basePreloadStartTime;
    public boolean reuseDisabled;
    /**
     * Holds one of the LaunchPolicy codes; it starts as NONE.
     */
    public int reuseDisabledPolicy = LaunchPolicy.NONE;
    public boolean prepared;
    public boolean destroyed;
    public final ContainerManagerModule containerManager = new ContainerManagerModule();
    public final MSCReporter reporter = new MSCReporter();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        // Keeps the AppLoadParams module's appId in step with the engine's. Before prepare has
        // registered that module, getModule returns null and only the field changes.
        AppLoadParams params = getModule(AppLoadParams.class);
        if (params != null) {
            params.appId = appId;
        }
    }

    public String getAppName() {
        return appConfig.appName;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppConfig getAppConfigModule() {
        return appConfig;
    }

    /**
     * Registers the modules every engine has. Runs once.
     */
    public void prepare() {
        // The flag makes a second call a no-op, so the standard modules are not registered twice.
        if (prepared) {
            return;
        }
        prepared = true;
        registerModule(new AppLoadParams());
        registerModule(new FileModule());
        registerModule(new FontFaceModule());
        registerModule(new ServiceEngineModule(null));
        registerModule(new DeviceEventModule());
    }

    public void registerModule(BaseModule module) {
        // The runtime is attached before the module is listed, so no lookup can return a module
        // without its runtime.
        module.attachRuntime(getRuntime());
        modules.add(module);
    }

    public <T> T getModule(Class<T> moduleClass) {
        for (BaseModule module : modules) {
            // The first registered match wins, so a lookup by a shared supertype returns the
            // earliest such module. For example, getModule(BaseModule.class) after prepare gives
            // the AppLoadParams module.
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T> T getService(Class<T> serviceClass) {
        return getModule(serviceClass);
    }

    public abstract EngineRuntime getRuntime();

    /**
     * Metrics of this engine (tagged with its app id once it has one).
     */
    public MSCReporter getReporter() {
        // The app id tag is set again on the shared reporter at each call, so it follows the
        // current appId.
        return reporter.commonTag("mscAppId", appId);
    }

    public ContainerManager getContainerManager() {
        return containerManager;
    }

    public long getBasePreloadStartTime() {
        return basePreloadStartTime;
    }

    public void setReuseDisabled(boolean reuseDisabled) {
        this.reuseDisabled = reuseDisabled;
    }

    public void setReuseDisabledPolicy(int policy) {
        this.reuseDisabledPolicy = policy;
    }

    public boolean isReuseDisabled() {
        return reuseDisabled;
    }

    public void addEngineEventListener(EngineEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEngineEventListener(EngineEventListener listener) {
        eventListeners.remove(listener);
    }

    public void dispatchEvent(EngineEvent<?> event) {
        MSCLogger.d("Engine", appId, "event", event.name);
        for (EngineEventListener listener : eventListeners) {
            listener.onEngineEvent(event);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // A second call returns at once, so modules' onDestroy runs only once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Every module's onDestroy runs while all modules are still listed; only afterwards is the
        // list cleared.
        for (BaseModule module : new ArrayList<>(modules)) {
            module.onDestroy();
        }
        modules.clear();
        eventListeners.clear();
    }

    @Override
    public String toString() {
        // A null or empty appId prints as "Engine{}".
        return "Engine{" + (TextUtils.isEmpty(appId) ? "" : appId) + "}";
    }
}
