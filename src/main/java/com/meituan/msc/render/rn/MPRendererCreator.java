/*
 * Creates the native renderer type and wires its launch tasks into the app loader. The
 * create-render task is added at most once, and its completion state can be queried. A root-view
 * task is scheduled after the prerequisite and JS load tasks.
 */
package com.meituan.msc.render.rn;

import com.meituan.msc.common.aov_task.TaskState;
import com.meituan.msc.common.aov_task.task.AovTask;
import com.meituan.msc.modules.apploader.AppLoader;
import com.meituan.msc.modules.apploader.launchtasks.LaunchTask;
import com.meituan.msc.modules.apploader.launchtasks.RootViewPrerequisiteTask;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.launchtasks.CreateMSCRenderTask;
import com.meituan.msc.modules.launchtasks.CreateMSCRootViewTask;
import com.meituan.msc.modules.page.render.IRendererCreator;
import com.meituan.msc.modules.page.render.Renderer;
import com.meituan.msc.modules.page.render.RendererType;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.List;

public class MPRendererCreator extends IRendererCreator {

    @Override
    public RendererType getRendererType() {
        return RendererType.NATIVE;
    }

    @Override
    public Renderer createRenderer() {
        return new MPRenderer();
    }

    @Override
    public void addCreateRenderTaskIfNotExist(AppLoader appLoader, Engine engine, AovTask<?>... launchTasks) {
        // The lookup by class keeps repeated calls from adding a second create-render task; when
        // one already exists, the given dependencies are ignored.
        AovTask<?> createMSCRenderTask = appLoader.findTask(CreateMSCRenderTask.class);
        if (createMSCRenderTask == null) {
            MSCLogger.info("MPRendererCreator", "addCreateMSCRenderTaskIfNotExist createMSCRenderTask is null");
            createMSCRenderTask = new CreateMSCRenderTask(engine);
            appLoader.addTask(createMSCRenderTask, launchTasks);
        }
    }

    @Override
    public boolean isCreateRenderTaskUnfinished(AppLoader loader) {
        CreateMSCRenderTask createMSCRenderTasks = (CreateMSCRenderTask) loader.findTask(CreateMSCRenderTask.class);
        // False both when no task was ever added and when it succeeded; true for a registered task
        // in any other state.
        return createMSCRenderTasks != null && loader.getTaskState(createMSCRenderTasks) != TaskState.SUCCEED;
    }


    @Override
    public void addRenderLoadTasks(AppLoader loader, Engine engine,
                     LaunchTask loadJsTask, List<AovTask<?>> renderLoadSchedule) {
        AovTask<?> createMSCRootViewTask = new CreateMSCRootViewTask(engine);
        // The root-view task waits on the registered RootViewPrerequisiteTask and on the given JS
        // load task. The schedule then lists the render task before the root-view task.
        loader.addTask(createMSCRootViewTask, loader.findTask(RootViewPrerequisiteTask.class), loadJsTask);
        renderLoadSchedule.add(loader.requireTask(CreateMSCRenderTask.class));
        renderLoadSchedule.add(createMSCRootViewTask);

    }

}
