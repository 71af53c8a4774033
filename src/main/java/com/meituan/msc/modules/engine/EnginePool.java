/*
 * Keeps a static list of engines. Under the class lock, a launch either gets the newest live
 * engine of its app or gets a new EngineRuntime that is appended to the list. disableReuse only
 * marks an engine, so later launches pass it over; removeEngine takes an engine out of the list
 * and destroys it. Destroyed engines stay listed until removed, but lookups ignore them.
 */
package com.meituan.msc.modules.engine;

import com.meituan.msc.modules.container.ContainerParams;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The live engines, one or more per app. A launch reuses the app's engine unless reuse is
 * disabled for it or for the engine.
 */
public class EnginePool {
    public static final List<Engine> engines = new ArrayList<>();

    public static synchronized Engine createEngine(String appId, String launchPath, ContainerParams params, boolean reuse, boolean disableReuse) {
        // Reuse needs reuse true and disableReuse false, plus an existing engine not marked by
        // disableReuse. For example, with reuse=true and disableReuse=false but the found engine
        // marked, a new engine is made.
        if (reuse && !disableReuse) {
            Engine existing = findEngine(appId);
            if (existing != null && !existing.isReuseDisabled()) {
                MSCLogger.i("EnginePool", "reuse engine", appId);
                return existing;
            }
        }
        Engine engine = new EngineRuntime(appId);
        // The launch path becomes the new engine's root path; a reused engine keeps its old one.
        engine.appConfig.rootPath = launchPath;
        engines.add(engine);
        MSCLogger.i("EnginePool", "create engine", appId, launchPath);
        return engine;
    }

    public static synchronized Engine findEngine(String appId) {
        // The search runs from the end, so the most recently created live engine of the app wins.
        // A null appId finds nothing.
        for (int i = engines.size() - 1; i >= 0; i--) {
            Engine engine = engines.get(i);
            if (!engine.isDestroyed() && appId != null && appId.equals(engine.getAppId())) {
                return engine;
            }
        }
        return null;
    }

    public static synchronized void disableReuse(Engine engine, String reason) {
        MSCLogger.i("EnginePool", "disable reuse", engine, reason);
        engine.setReuseDisabled(true);
    }

    public static synchronized void removeEngine(Engine engine) {
        engines.remove(engine);
        engine.destroy();
    }
}
