/*
 * Abstract base for a creator of one renderer type: callers can check canCreate, prepare it with
 * the loader, engine and FFP tasks, then build the renderer, which getRenderer later returns.
 */
package com.meituan.msc.modules.page.render;

import com.meituan.msc.common.aov_task.task.AovTask;
import com.meituan.msc.modules.apploader.AppLoader;
import com.meituan.msc.modules.apploader.launchtasks.LaunchTask;
import com.meituan.msc.modules.engine.Engine;

import java.util.List;

public abstract class IRendererCreator {
    public abstract RendererType getRendererType();

    public abstract void prepare(AppLoader appLoader, Engine runtime, AovTask<?>... ffpTaskArr);

    public abstract boolean canCreate(AppLoader appLoader);

    public abstract void createRenderer(AppLoader appLoader, Engine runtime, LaunchTask launchTask, List<AovTask<?>> ffpTaskList);

    public abstract Renderer getRenderer();

    /**
     * Builds nothing itself; it just returns whatever getRenderer() holds.
     */
    public Renderer createRenderer() {
        return getRenderer();
    }
}
