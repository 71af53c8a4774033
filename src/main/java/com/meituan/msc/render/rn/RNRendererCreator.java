/*
 * Creates the RN renderer type and registers its single create-render task with the app loader.
 * The task is added at most once, its completion can be checked, and it is the only task placed on
 * the render load schedule.
 */
package com.meituan.msc.render.rn;

import com.meituan.msc.common.aov_task.TaskState;
import com.meituan.msc.common.aov_task.task.AovTask;
import com.meituan.msc.modules.apploader.AppLoader;
import com.meituan.msc.modules.apploader.launchtasks.LaunchTask;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.launchtasks.CreateRNRenderTask;
import com.meituan.msc.modules.page.render.IRendererCreator;
import com.meituan.msc.modules.page.render.Renderer;
import com.meituan.msc.modules.page.render.RendererType;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.List;

public class RNRendererCreator extends IRendererCreator {
    @Override
    public RendererType getRendererType() {
        return RendererType.RN;
    }

    @Override
    public Renderer createRenderer() {
        return new RNRenderer();
    }

    @Override
    public void addCreateRenderTaskIfNotExist(AppLoader appLoader, Engine engine, AovTask<?>... launchTasks) {
        // The lookup by class keeps repeated calls from adding a second task; when one already
        // exists, the given dependencies are not applied.
        AovTask<?> createRNRenderTask = appLoader.findTask(CreateRNRenderTask.class);
        if (createRNRenderTask == null) {
            MSCLogger.info("RNRendererCreator", "addCreateRNRenderTaskIfNotExist createRNRenderTask is null");
            createRNRenderTask = new CreateRNRenderTask(engine);
            appLoader.addTask(createRNRenderTask, launchTasks);
        }
    }

    @Override
    public boolean isCreateRenderTaskUnfinished(AppLoader loader) {
        CreateRNRenderTask task = (CreateRNRenderTask) loader.findTask(CreateRNRenderTask.class);
        // False when no task was added or it has succeeded; true for any other state of a
        // registered task.
        return task != null && loader.getTaskState(task) != TaskState.SUCCEED;
    }

    @Override
    public void addRenderLoadTasks(AppLoader loader, Engine engine,
                     LaunchTask loadJsTask, List<AovTask<?>> renderLoadSchedule) {
        // Unlike the native creator, no root-view task is added, and the JS load task and engine
        // are not used here.
        renderLoadSchedule.add(loader.requireTask(CreateRNRenderTask.class));
    }
}
