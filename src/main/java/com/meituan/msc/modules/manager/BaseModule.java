/*
 * Base for engine modules. It holds the runtime given by attachRuntime, takes its name from
 * @ModuleName or else the simple class name, and by default does nothing on destroy.
 */
package com.meituan.msc.modules.manager;

import com.meituan.msc.modules.engine.EngineRuntime;

/**
 * An engine module, registered with its runtime and named by @ModuleName.
 */
public abstract class BaseModule {
    public EngineRuntime runtime;

    public void attachRuntime(EngineRuntime runtime) {
        this.runtime = runtime;
    }

    public EngineRuntime getRuntime() {
        return runtime;
    }

    public String getName() {
        ModuleName name = getClass().getAnnotation(ModuleName.class);
        // For example, FileModule's annotation gives "FileModule", while an unannotated class
        // gives its simple class name.
        return name == null ? getClass().getSimpleName() : name.name();
    }

    public void onDestroy() {
    }
}
